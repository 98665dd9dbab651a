/*
 * Fetches health information for one named environment through the management application and
 * prints it as key-value lines: environment, version, overall status, then one line per component.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.HealthCheckInfo;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;

import java.util.Map;

@Parameters(commandDescription = "Gets the health check information for the environment.")
public class HealthCheckCommand extends BaseOnPremiseAndCloudCommand {

    @Parameter(names = { "-e", "--environment" }, required = true, description = "Name of the environment for which to check the health.")
    private String environmentName;

    public HealthCheckCommand(ManagementApplication application) {
        super("healthcheck", application);
    }

    @Override
    protected void executeCore() throws MobileFabricException {
        // The environment option is marked required, so JCommander rejects the command at parse
        // time when -e is missing.
        HealthCheckInfo hcInfo = getApplication().getHealthCheck(environmentName);
        logHealthCheckInfo(hcInfo);
    }

    @Override
    protected String getStartMessage() {
        return "Checking the health of the environment [" + environmentName + "]...";
    }
    
    @Override
    protected String getAdditionalOptions() {
        return "-e <environment name>";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return "-e MyEnv";
    }
    
    /**
     * Prints in a fixed order. Component lines follow the iteration order of the map returned by
     * getComponentsStatus.
     */
    private void logHealthCheckInfo(HealthCheckInfo hcInfo) {
        ConsoleLogger.log("Health Check Info -");

        ConsoleLogger.logKeyValue("Environment", environmentName);
        ConsoleLogger.logKeyValue("Version", hcInfo.getMobileFabricVersion());
        ConsoleLogger.logKeyValue("Overall Status", hcInfo.getOverallStatus());

        // each component status is shown as a key-value pair like the other information
        for (Map.Entry<String, String> componentStatus : hcInfo.getComponentsStatus().entrySet()) {
                ConsoleLogger.logKeyValue(componentStatus.getKey(), componentStatus.getValue());
        }
    }
}
