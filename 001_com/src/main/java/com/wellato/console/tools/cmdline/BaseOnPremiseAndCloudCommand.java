/*
 * Adds cloud-account options on top of the on-premise URL options and decides, during validation,
 * which kind of instance the command talks to. validateCore first rejects --mfa combined with
 * --external-auth, then treats a run with neither identity nor console URL as cloud, which needs
 * an account id. Any other combination is on-premise, which must have both URLs and no cloud-only
 * option. Each branch ends by passing the built instance description to initializeApplication, so
 * that call is reached only after its branch's checks pass.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.wellato.console.tools.api.InstanceInfoFactory;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

import org.apache.commons.lang3.StringUtils;

abstract class BaseOnPremiseAndCloudCommand extends BaseOnPremiseCommand 
{
	/**
	 * Boxed Long so that null means the option was not given; the cloud branch and the on-premise
	 * checks both depend on that null.
	 */
	@Parameter(names={"-t", "--account"}, description="9 digit id of the HCL Volt MX Cloud account (visible in top right corner in Console) for e.g. 100054321. Not" +
			" relevant for an on-premise installation.")
	private Long accountId;
	
	@Parameter(names={"--cloud-type"}, hidden=true, description="Cloud Type (dev-, sit-, qa- etc) for internal testing.")
	private String cloudType = "";

	@Parameter(names={"-clurl", "--cloud-url"}, hidden=false, description="URL of cloud instance")
	private String cloudUrl="";

	@Parameter(names={"--external-auth"}, hidden=true, description="If specified, external authentication is used, else User Store authentication is used")
	private boolean externalAuthFlag = false;
	
	@Parameter(names={"--mfa"}, description="If specified, multi-factor authentication is enabled. The secret key for multi-factor authentication " +
			"required for generating one time password (OTP) needs to be specified in the properties file.")
	private boolean mfaEnabled = false;

	protected BaseOnPremiseAndCloudCommand(String commandName, ManagementApplication application) {
		super(commandName, application);
	}

	@Override
	protected void validateCore() throws MobileFabricException 
	{	
		// Checked before the branch, so the combination is rejected for cloud and on-premise runs
		// alike.
		if (mfaEnabled && externalAuthFlag) {
			throw new ParameterException("Multi-factor authentication is not supported for " +
					"external auth. The options --external-auth & --mfa can't be used together");
		}
		// Cloud is chosen only when both URLs are absent; if just one is set, control goes to the
		// on-premise branch, where the missing one is reported.
		if(this.getIdentityUrl() == null && this.getConsoleUrl() == null)
		{
			if(accountId == null)
				throw new ParameterException("Account Id should be specified for HCL Volt MX Cloud environment.");
			// cloudType and cloudUrl are passed as given, so they may still be empty strings here.
			initializeApplication(InstanceInfoFactory.getCloudInstance(accountId, this.cloudType, this.cloudUrl, externalAuthFlag, mfaEnabled));
		}
		else
		{
			validateOnPremiseParameters();
			initializeApplication(InstanceInfoFactory.getOnPremiseInstance(this.getIdentityUrl(), this.getConsoleUrl()));
		}
	}

	@Override
	public String getExampleMessage() {
		// Passes true for both flags, where the on-premise-only parent passes true and false.
		return getExampleMessage(true, true);
	}

	/**
	 * Reached only when at least one URL is set. For example, with only --console given,
	 * identityUrl is null and the first message is thrown.
	 */
	private void validateOnPremiseParameters() {
		if(this.getIdentityUrl() == null)
			throw new ParameterException("Console URL has been specified but Identity Services URL has not been specified. If this is a Volt MX Cloud environment, " +
					"do not specify either.");
		if(this.getConsoleUrl() == null)
			throw new ParameterException("Identity Services URL has been specified but Console URL has not been specified. If this is a Volt MX Cloud environment, " +
					"do not specify either.");
		if(accountId != null)
			throw new ParameterException("Account Id cannot be specified for on-premise installation. If this is a Volt MX Cloud environment, do not specify " +
					"Console and Identity Services URL.");
		if (StringUtils.isNotBlank(this.cloudType))
			throw new ParameterException("Cloud type cannot be specified for on-premise installation. If this is a Volt MX Cloud environment, do not specify " +
					"Console and Identity Services URL.");
		if (StringUtils.isNotBlank(this.cloudUrl))
			throw new ParameterException("Cloud Url cannot be specified for on-premise installation. If this is a Volt MX Cloud environment, do not specify " +
					"Console and Identity Services URL.");
	}
}
