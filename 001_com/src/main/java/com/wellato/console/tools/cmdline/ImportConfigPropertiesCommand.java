/*
 * Imports configurable properties for one environment from a zip file or a zipped directory, or
 * deletes them when -delete is given. The work is delegated to ConfigPropertiesHelper. The helper
 * receives the zip path, the environment name, and the accounts environment API URL and identity
 * token taken from the management application. In import mode the properties are validated before
 * they are imported, and a temporary zip made from a directory is deleted afterwards whatever the
 * outcome.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.envconfig.ConfigPropertiesHelper;
import com.wellato.console.tools.util.AppZip;

import java.io.IOException;

@Parameters(commandDescription = "Imports the specified .zip file or the directory as configurable properties file")
public class ImportConfigPropertiesCommand extends BaseImportExportCommand {
    @Parameter(names = "-delete", description = "Should be specified in case of delete")
    private boolean delete;

    @Parameter(names = { "-e", "--environment"}, required = true, description = "Name of the env, to which configurable properties should be imported/deleted.")
    private String environmentName;

    /**
     * Created here by default and replaceable through setConfigPropertiesHelper before execution.
     */
    private ConfigPropertiesHelper configPropertiesHelper = new ConfigPropertiesHelper();

    ImportConfigPropertiesCommand(ManagementApplication application) {
        super("import-config-properties", application);
    }

    @Override
    protected String getStartMessage() {
        if (delete) {
            return "Deleting Configurable properties..";
        } else {
            return "Importing Configurable properties file from [" + getFileOrDirectoryName() + "]...";
        }
    }

    @Override
    protected void executeInternal() throws MobileFabricException, IOException {
        String fileName = getFileName();
        if (hasSpecifiedDirectory()) {
            // Directory mode replaces the user's path with a generated zip, which the finally
            // block deletes.
            fileName = AppZip.zipDirectory(getDirectoryName());
        }
        try {
            if (delete) {
                configPropertiesHelper
                        .deleteConfigProperties(fileName, environmentName,
                                                getApplication().getAccountsEnvironmentApiUrl(),
                                                getApplication().getIdentityToken());
            } else {
                // Validation runs first. If it throws, importConfigProperties is not reached, and
                // the finally block still removes any temporary zip.
                configPropertiesHelper
                        .validateConfigProperties(fileName, environmentName,
                                                  getApplication().getAccountsEnvironmentApiUrl(),
                                                  getApplication().getIdentityToken());
                configPropertiesHelper
                        .importConfigProperties(fileName, environmentName,
                                                getApplication().getAccountsEnvironmentApiUrl(),
                                                getApplication().getIdentityToken());
            }
        } finally {
            /* delete the zip even if there was an exception during the import or delete */
            if (hasSpecifiedDirectory()) {
                AppZip.deleteZip(fileName);
            }
        }
    }

    public void setConfigPropertiesHelper(ConfigPropertiesHelper configPropertiesHelper) {
        this.configPropertiesHelper = configPropertiesHelper;
    }
}
