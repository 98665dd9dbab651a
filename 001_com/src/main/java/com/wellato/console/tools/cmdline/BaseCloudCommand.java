/*
 * Adds the cloud-only options (account id, cloud URL, hidden cloud type, external-auth and MFA
 * flags) and turns them into the instance info the application is initialized with. validateCore
 * runs inside BaseCommand.validate. As a result, a subclass's executeCore sees an application
 * already initialized against the cloud instance built from these values.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.wellato.console.tools.api.InstanceInfoFactory;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

/**
 * The base class for cloud commands in Kony Console CLI. A command extends
 * this class if it has to support only cloud and not on-premise.
 */
abstract class BaseCloudCommand extends BaseCommand {

    @Parameter(names = {
        "-t", "--account"}, description = "9 digit id of the HCL Volt MX Cloud account (visible in top right corner in "
                + "Console) for e.g. 100054321. Not relevant for an "
                + "on-premise installation.")
    private Long accountId;
    
    
    @Parameter(names = {"-clurl", "--cloud-url"},
            hidden=false,
            description = "URL of cloud instance")
    private String cloudUrl = "";

    @Parameter(names = { "--cloud-type"},
            hidden=true,
            description = "Cloud Type (dev-, sit-, qa- etc) for internal testing.")
    private String cloudType ="";
       
    
    @Parameter(names = "--external-auth", hidden = true,
            description="If specified, external authentication is used, else User Store authentication is used")
    private boolean externalAuthFlag = false;
    
    @Parameter(names = "--mfa", 
            description="If specified, multi-factor authentication is enabled. The secret key for multi-factor authentication required for generating one time password (OTP) needs to be specified in the properties file.")
    private boolean mfaEnabled = false;

    
    
    protected BaseCloudCommand(String commandName, ManagementApplication application) {
        super(commandName, application);
    }

    @Override
    protected void validateCore() throws MobileFabricException {
    	// Checked before the account id, so combining --mfa with --external-auth is reported even
    	// when -t is also missing.
    	if (mfaEnabled && externalAuthFlag) {
    		throw new ParameterException(
                    "Multi-factor authentication is not supported for external auth. The options --external-auth & --mfa can't be used together");
    	}
		
        if (accountId == null) {
            throw new ParameterException("Account Id should be specified for Volt MX Cloud environment.");
        }
        // cloudType and cloudUrl reach the factory as empty strings when their options are
        // omitted. Login then goes through initializeApplication, which needs a token, or a user
        // and a password.
        initializeApplication(InstanceInfoFactory.getCloudInstance(accountId,cloudType,cloudUrl, externalAuthFlag, mfaEnabled));
    }

    @Override
    public String getExampleMessage() {
        // Passing false for on-premise prints only the two cloud example lines, with no section
        // headings.
        return getExampleMessage(false, true);
    }
}
