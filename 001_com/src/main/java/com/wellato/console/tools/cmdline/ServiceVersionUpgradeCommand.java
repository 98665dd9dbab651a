/*
 * Defines the service-upgrade command. JCommander fills the service name, version, upgrade type
 * and optional timeout from the command line. The execution hook then hands them, with the
 * directory name from the base class, to the management application, which produces the upgraded
 * service zip. The other overrides supply the progress and usage text.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

import java.io.IOException;

@Parameters(commandDescription = "Command to generate Upgraded Version service zip. Creates an upgraded service zip with a version higher than provided.")
public class ServiceVersionUpgradeCommand extends BaseImportExportCommand
{
    public static final String COMMAND_NAME = "service-upgrade";
    
    @Parameter(names ={"-s", "--service"}, required = true, description = "Name of the service which needs to be upgraded")
    private String serviceName = null;
    
    @Parameter(names ={"-v", "--version"}, required = true, description = "Version of the service which needs to be upgraded")
    private String serviceVersion = null;
    
    @Parameter(names ={"-ut", "--upgrade-type"}, required = true, description = "Type of upgrade, can be either 'major' or 'minor'")
    private String upgradeType = null;

    /**
     * Stays null when -to is omitted, and that null is passed on unchanged rather than replaced by
     * a default here.
     */
    @Parameter(names ={"-to", "--timeout"}, required = false, description = "Timeout for the export of the resource in minutes")
    private Integer timeout = null;

    protected ServiceVersionUpgradeCommand(ManagementApplication application)
    {
        super(COMMAND_NAME, application);
    }
    
    @Override
    protected void executeInternal() throws MobileFabricException, IOException
    {
        // upgradeType is forwarded as the raw string given on the command line, for example
        // "minor".
        getApplication().generateUpgradedServiceVersion(getDirectoryName(), serviceName, serviceVersion, upgradeType, timeout);
    }

    @Override
    protected String getStartMessage()
    {
        // Shows the raw type, so "-ut minor" prints "Generating minor upgraded version of
        // service...".
        return String.format("Generating %s upgraded version of service...", upgradeType);
    }
    
    @Override
    protected String getAdditionalOptions()
    {
        return "-r <output-directory> -s <service name> -v <service version> -ut <major/minor> -to <timeout in mins>";
    }

    @Override
    protected String getAdditionalOptionsExample()
    {
        return "-r ~/Downloads/ -s \"Foundry Service\" -v 1.0 -ut minor -to 10";
    }
}
