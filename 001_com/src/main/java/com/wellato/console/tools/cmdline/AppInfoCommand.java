/*
 * Looks up an application's keys, service URL and service document in a named environment and
 * prints them. executeCore passes three values to the application: the environment name, a lazily
 * built AppContext of app name and version, and the optional hidden tenant URL. logAppInfo then
 * prints the result. It also fetches the environment's details separately, because they decide
 * whether secondary keys are printed. That decision reads the first "server" entry of the
 * environment's features array and compares its version against 8.4.5 with compareVersions.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.AppContext;
import com.wellato.console.tools.api.AppInfo;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;

import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Command-line <code>appinfo</code> command.
 */
@Parameters(commandDescription = "Displays the App key, App Secret and Service URL for an application")
public class AppInfoCommand extends BaseOnPremiseAndCloudCommand {

    @Parameter(names = {
        "-a", "--app"}, required = true, description = "Name of the app to display the app info.")
    private String appName;
    /**
     * Defaults to "1.0" when -v is omitted; this is also the version shown in the start message.
     */
    @Parameter(names = {
        "-v", "--version"}, description = "Version of the app to display the app info.")
    private String appVersion = "1.0";
    @Parameter(names = {
        "-e", "--environment"}, required = true, description = "Name of the environment in which app is published.")
    private String environmentName;
    
    @Parameter(names = {
    		"-tu", "--tenanturl"}, hidden=true, description = "URL to use for retrieving the app information")
    private String tenantAuthUrl;

    private AppContext appContext;

    protected AppInfoCommand(ManagementApplication application) {
        super("appinfo", application);
    }

    @Override
    protected void executeCore() throws MobileFabricException {
        AppInfo appInfo = getApplication().getAppInfo(getEnvironmentName(), getAppContext(), getTenantAuthUrl());
        logAppInfo(appInfo);
    }

    @Override
    protected String getStartMessage() {
        return "Fetching the App Key, App Secret, Service URL and Service Document for [" + appName + " v" + appVersion
                + "] published to environment [" + getEnvironmentName() + "]...";
    }

    @Override
    protected String getAdditionalOptions() {
        return "-a <app name> [-v <app version>] -e <environment name>";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return "-a MyApp -v 2.0 -e MyEnv";
    }

    public AppContext getAppContext() {
        // Built once and cached, so the name and version seen on the first call are kept for the
        // life of this command object.
        if (appContext == null) {
            appContext = new AppContext(appName, appVersion);
        }
        return appContext;
    }

    public String getEnvironmentName() {
        return environmentName;
    }
    
    public String getTenantAuthUrl() {
    	return tenantAuthUrl;
    }

    private void logAppInfo(AppInfo appInfo) throws MobileFabricException {
        ManagementApplication application = getApplication();
        ConsoleLogger.log("App Info -");
        ConsoleLogger.logKeyValue("App Name", appName);
        ConsoleLogger.logKeyValue("Environment Name", getEnvironmentName());
        ConsoleLogger.logKeyValue("Primary App Key", appInfo.getAppKey());
        ConsoleLogger.logKeyValue("Primary App Secret", appInfo.getAppSecret());
        // A second call to the application, made after getAppInfo, so printing needs the
        // environment lookup to succeed too. org.json throws its runtime JSONException if the
        // reply lacks "features", or if the entries read lack "name" or "version".
        String envDetails = application.getEnvironmentInfoByName(getEnvironmentName());
        JSONObject env = new JSONObject(envDetails);
        JSONArray envFeatures = env.getJSONArray("features");
        for (int i = 0; i < envFeatures.length(); i++) {
            JSONObject envFeature = envFeatures.getJSONObject(i);
            String envFeaturesName = envFeature.getString("name");
            if (!"server".equals(envFeaturesName)) {
                continue;
            }
            String envVersion = envFeature.getString("version");
            // Secondary keys are only shown for servers newer than 8.4.5
            if (StringUtils.isBlank(envVersion) || compareVersions(envVersion, "8.4.5") > 0) {

                ConsoleLogger.logKeyValue("Secondary App Key", appInfo.getSecAppKey());
                ConsoleLogger.logKeyValue("Secondary App Secret", appInfo.getSecAppSecret());
            }
            // Only the first "server" feature decides; if there is none, the loop ends without
            // printing secondary keys.
            break;
        }
        ConsoleLogger.logKeyValue("Service URL", appInfo.getServiceUrl());
        ConsoleLogger.logKeyValue("Default version", appInfo.getDefaultVersion());
        // The document is framed between a "--json" line and the "--json--" line logged next,
        // which mark its start and end in the output.
        ConsoleLogger.logKeyValue("Service Document", NEW_LINE + "--json" + NEW_LINE + appInfo.getServiceDoc());
        ConsoleLogger.log("--json--");
    }

    private static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c = StringUtils.isNumeric(sa) && StringUtils.isNumeric(sb)
                    ? new BigInteger(sa).compareTo(new BigInteger(sb)) : sa.compareTo(sb);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }


}
