/*
 * Imports a configuration profile JSON file into one app version and environment by calling
 * importServiceConfiguration on the management application. The file path comes from the base
 * class through getFileName. The app name and version are combined into an AppContext that is
 * created once and cached. validateCore runs the base checks first, then requires an environment
 * whenever an app name is present.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.AppContext;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

import org.apache.commons.lang3.StringUtils;

@Parameters(commandDescription = "Imports the specified configuration profile .json file,into the given app and "
                                 + "environment.")
public class ImportConfigCommand extends BaseImportExportJSONCommand {
    @Parameter(names = { "-a", "--app" }, required = true, description = "Name of the app, for which configuration "
                                                                         + "profile is to be imported.")
    private String appName;

    @Parameter(names = { "-v", "--version" }, description = "Version of the app, for which configuration "
                                                            + "profile to be imported, defaults to 1.0.")
    private String appVersion = "1.0";

    @Parameter(names = { "-e", "--environment" }, required = true, description = "Name of the environment for which "
                                                                                 + "configuration profile is to be "
                                                                                 + "imported.")
    private String environmentName;

    /**
     * Built lazily by getAppContext; once set, it keeps the values seen on that first call.
     */
    private AppContext appContext;

    public ImportConfigCommand(ManagementApplication application) {
        super("import-config", application);
    }

    public String getAppName() {
        return appName;
    }

    public AppContext getAppContext() {
        if (appContext == null) {
            appContext = new AppContext(appName, appVersion);
        }
        return appContext;
    }

    public String getEnvironmentName() {
        return environmentName;
    }

    @Override
    protected void validateCore() throws MobileFabricException {
        super.validateCore();
        // Both -a and -e are marked required, so JCommander demands their presence. This check
        // additionally rejects a blank environment value, such as -e " ", whenever an app name is
        // given.
        if (StringUtils.isNotBlank(getAppName()) && StringUtils.isBlank(getEnvironmentName())) {
            throw new ParameterException("Environment name must be specified to perform import of "
                                                              + "configuration profile for the app: \"" + appName
                                                              + "\".");
        }

    }

    @Override
    protected void executeInternal() throws MobileFabricException {
        // The environment is passed separately from the app context, which carries only the name
        // and version.
        getApplication().importServiceConfiguration(getFileName(), getAppContext(), getEnvironmentName());
    }

    @Override
    protected String getStartMessage() {
        return "Importing the provided configuration profile for specified app and environment";
    }

    @Override
    protected String getAdditionalOptions() {
        return super.getAdditionalOptions()
               + " [-a <app name>] [-v <app version>] [-e <environment name>]";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return super.getAdditionalOptionsExample() + " -a MyApp_23 -v 1.0 -e MyCloudEnvironment";
    }
}
