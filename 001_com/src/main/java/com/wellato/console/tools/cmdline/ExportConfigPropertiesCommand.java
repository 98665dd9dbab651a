/*
 * Implements the "export-config-properties" command, which exports the configurable properties of
 * one environment. They go to a zip file, or into a directory by way of a temporary zip. A
 * ConfigPropertiesHelper does the export, given the environment name plus the accounts environment
 * API URL and the identity token from the application object. The helper can be replaced through
 * its setter before execution.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.envconfig.ConfigPropertiesHelper;
import com.wellato.console.tools.util.AppZip;

import java.io.IOException;

@Parameters(commandDescription = "Exports the configurable properties as a specified .zip file or directory")
public class ExportConfigPropertiesCommand extends BaseImportExportCommand {

    @Parameter(names = { "-e", "--environment" }, required = true,
               description = "Name of the env, from which configurable properties should be exported.")
    private String environmentName;

    private ConfigPropertiesHelper configHelper =
        new ConfigPropertiesHelper();

    public ExportConfigPropertiesCommand(ManagementApplication application) {
        super("export-config-properties", application);
    }

    @Override
    protected String getStartMessage() {
        return "Exporting Configurable properties file from [" + getFileOrDirectoryName() + "]...";
    }

    @Override
    protected void executeInternal() throws IOException, MobileFabricException {
        String fileName = getFileName();
        // Directory mode: export to a temporary zip, unzip it into the target directory, and
        // delete the zip in finally whether or not either step throws.
        if (hasSpecifiedDirectory()) {
            fileName = AppZip.getTempZipName();
        }
        try {
            configHelper.exportConfigProperties(fileName, environmentName,
                getApplication().getAccountsEnvironmentApiUrl(), getApplication().getIdentityToken());
            if (hasSpecifiedDirectory()) {
                AppZip.unzipFile(fileName, getDirectoryName());
            }
        } finally {
            if (hasSpecifiedDirectory()) {
                AppZip.deleteZip(fileName);
            }
        }
    }

    /**
     * Replaces the default helper created when the field is initialised, so it must be called
     * before execution to take effect.
     */
    public void setConfigPropertiesHelper(
            ConfigPropertiesHelper configPropertiesHelper) {
        this.configHelper = configPropertiesHelper;
    }
}
