/*
 * Fetches license information from an on-premise installation and prints it as key/value lines.
 * executeCore asks the management application for a LicenseInfo and passes it straight to
 * logLicenseInfo. The command adds no options of its own, so both usage methods return empty
 * strings.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.LicenseInfo;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;

@Parameters(commandDescription = "Gets the license information from the Volt MX Foundry installation. Applicable "
        + "for on-premise installation only.")
public class LicenseCommand extends BaseOnPremiseCommand {

    public LicenseCommand(ManagementApplication application) {
        super("license", application);
    }

    @Override
    protected void executeCore() throws MobileFabricException {
        // Any MobileFabricException from getLicense propagates out of executeCore before anything
        // is printed.
        LicenseInfo license = getApplication().getLicense();
        logLicenseInfo(license);
    }

    @Override
    protected String getStartMessage() {
        return "Getting the license information from the Volt MX Foundry installation...";
    }

    @Override
    protected String getAdditionalOptions() {
        return "";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return "";
    }

    /**
     * Activation state and summary are printed for every license. Environment, capacity, type,
     * subscription dates, last validation and configurer follow only for an activated license, so
     * an unactivated one yields just two key/value lines after the header. The method dereferences
     * the license, so it relies on getLicense returning an object.
     */
    private static void logLicenseInfo(LicenseInfo license) {
        ConsoleLogger.log("License Info -");

        ConsoleLogger.logKeyValue("Activated", license.isActivated());
        ConsoleLogger.logKeyValue("Summary", license.getMessage());

        if (license.isActivated()) {
            ConsoleLogger.logKeyValue("Environment Type", license.getEnvironmentType());
            ConsoleLogger.logKeyValue("License Capacity", license.getLicenseCapacity());
            ConsoleLogger.logKeyValue("License Type", license.getLicenseType());
            ConsoleLogger.logKeyValue("Subscription Start Date", license.getSubscriptionStartDate());
            ConsoleLogger.logKeyValue("Subscription End Date", license.getSubscriptionEndDate());
            ConsoleLogger.logKeyValue("Last Validation On", license.getLastLicenseValidation());
            ConsoleLogger.logKeyValue("License Configured By", license.getLicenseConfiguredBy());
        }
    }
}
