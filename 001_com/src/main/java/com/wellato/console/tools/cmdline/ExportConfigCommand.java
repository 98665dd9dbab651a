/*
 * Implements the "export-config" command, which saves the configuration profile of an app in one
 * environment to a JSON file. JCommander fills the app, version, environment, file version and
 * reconfiguration level options. validateCore checks them after the base class checks, and
 * executeInternal passes them, with a lazily built AppContext, to the application object. The
 * defaults are version 1.0, file version 1.0 and level delta.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.AppContext;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

import org.apache.commons.lang3.StringUtils;

@Parameters(commandDescription = "Exports the existing integration, identity and object configuration profile, for the given app and environment."
    + " Profile is downloaded as the specified .json file.")
public class ExportConfigCommand extends BaseImportExportJSONCommand {

    @Parameter(names = { "-a", "--app" }, required = true,
               description = "Name of the app, for which configuration profile is to be exported.")
    private String appName;

    @Parameter(names = { "-v", "--version" }, description = "Version of the app, for which configuration profile to be exported, defaults to 1.0")
    private String appVersion = "1.0";

    @Parameter(names = { "-e", "--environment" }, required = true,
               description = "Name of the environment for which configuration profile is to be exported.")
    private String environmentName;

    @Parameter(names = { "-fv", "--fileVersion" },
               description = "File Version of the configuration profile to be exported.")
    private String fileVersion = "1.0";

    @Parameter(names = { "-r", "--reconfigurationLevel" },
               description = "Reconfiguration level of the configuration profile to be exported.")
    private String reconfigurationLevel = "delta";
    
    /**
     * Built on first use from appName and appVersion and then reused. If it were read before
     * JCommander parsed the options, it would keep the pre-parse values, a null name and version
     * 1.0.
     */
    private AppContext appContext;;

    public ExportConfigCommand(ManagementApplication application) {
        super("export-config", application);
    }

    public String getAppName() {
        return appName;
    }
    
    public AppContext getAppContext() {
        if(appContext==null) {
            appContext = new AppContext(appName, appVersion);
        }
        return appContext;
    }

    public String getEnvironmentName() {
        return environmentName;
    }

    public String getFileVersion() {
        return fileVersion;
    }

    public String getReconfigurationLevel() {
        return reconfigurationLevel;
    }

    @Override
    protected void validateCore() throws MobileFabricException {
        super.validateCore();
        // JCommander already rejects a missing -a or -e, because both are required. This check
        // also catches a blank environment such as "  " given with a non-blank app name. A blank
        // app name skips the check entirely.
        if (StringUtils.isNotBlank(getAppName()) && StringUtils.isBlank(getEnvironmentName())) {
            throw new ParameterException("Environment name must be specified to perform export of configuration profile for the app: \""
                + appName + "\".");
        }
    }

    @Override
    protected void executeInternal() throws MobileFabricException {
        // The profile goes to the file name from the JSON base class, with the lazily built app
        // context and the three remaining option values.
        getApplication().exportServiceConfiguration(getFileName(), getAppContext(),
            getEnvironmentName(), getFileVersion(), getReconfigurationLevel());
    }

    @Override
    protected String getStartMessage() {
        return "Exporting configuration profile for specified app and environment";
    }

    @Override
    protected String getAdditionalOptions() {
        return super.getAdditionalOptions() + " [-a <app name>] [-v <app version>] [-e <environment name>] [-fv < file version>] [-r <reconfiguration level>]";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return super.getAdditionalOptionsExample() + " -a MyApp_23 -v 1.0 -e MyCloudEnvironment -fv 2.0 -r delta";
    }
}
