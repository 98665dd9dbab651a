/*
 * Implements the "eas-appinfo" command. It asks the application object for the app info of the
 * environment named by -e, then prints six of its fields on the console as one JSON object. The
 * request carries a fixed window of fifteen minutes, expressed in seconds. The overridden hooks
 * supply the usage text and the start message.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.AppInfo;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;

import org.json.JSONObject;

@Parameters(commandDescription = "Gets the EAS app info like appkey, appsecret in the given environment")
public class EASAppInfoCommand extends BaseOnPremiseAndCloudCommand {

    /**
     * 15 * 60 = 900 seconds, passed as the second argument to getEASAppInfo.
     */
    static final int FIFTEEN_MINS_IN_SECS = (15 * 60);

    @Parameter(names = { "-e", "--environment" }, required = true,
               description = "Name of the env, to which configurable properties should be imported/deleted.")
    private String environmentName = "";

    public EASAppInfoCommand(ManagementApplication application) {
        super("eas-appinfo", application);
    }

    @Override
    protected String getStartMessage() {
        return "EAS app-info of [" + getEnvironmentName() + "]";
    }

    public String getEnvironmentName() {
        return environmentName;
    }

    @Override
    protected void executeCore() throws MobileFabricException {
        AppInfo easAppinfo =
            getApplication().getEASAppInfo(getEnvironmentName(), FIFTEEN_MINS_IN_SECS);
        // org.json's JSONObject.put removes the key when the value is null, so a field the app
        // info lacks is left out of the printed JSON rather than shown as null.
        JSONObject output = new JSONObject();
        output.put("appkey", easAppinfo.getAppKey());
        output.put("appsecret", easAppinfo.getAppSecret());
        output.put("service_url", easAppinfo.getServiceUrl());
        output.put("sec_appkey", easAppinfo.getSecAppKey());
        output.put("sec_appsecret", easAppinfo.getSecAppSecret());
        output.put("default_version", easAppinfo.getDefaultVersion());
        ConsoleLogger.log(output.toString());
    }

    @Override
    protected String getAdditionalOptions() {
        return " [-e <environment name>]";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return " -e MyEnv";
    }

}
