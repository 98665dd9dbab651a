/*
 * Holds the identity and console URLs parsed by UrlConverter. Its validateCore requires both of
 * them before it builds an on-premise instance description and hands it to initializeApplication.
 * Subclasses read the URLs through the protected getters, and the cloud-capable subclass overrides
 * validateCore and treats two null URLs as meaning cloud.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.wellato.console.tools.api.InstanceInfoFactory;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

import java.net.URL;

abstract class BaseOnPremiseCommand extends BaseCommand 
{
	@Parameter(names={"-au", "--identity"}, converter=UrlConverter.class, description="URL of HCL Volt MX " +
			"Foundry Identity Services (without context path), relevant for on-premise installation only. " +
			"For e.g. http://10.10.24.79:8080")
	private URL identityUrl;
	
	@Parameter(names={"-cu", "--console"}, converter=UrlConverter.class, description="URL of HCL Volt MX " +
			"Foundry Console (without context path), relevant for on-premise installation only. For e.g. " +
			"http://10.10.24.78:8081")
	private URL consoleUrl;

	protected BaseOnPremiseCommand(String commandName, ManagementApplication application) {
		super(commandName, application);
	}

	protected URL getIdentityUrl() {
		return identityUrl;
	}

	protected URL getConsoleUrl() {
		return consoleUrl;
	}
	
	@Override
	protected void validateCore() throws MobileFabricException 
	{
		// Identity Url & Console Url means on-premise specific
		if(identityUrl == null)
			throw new ParameterException("Identity Services URL is required and has not been specified.");
		if(consoleUrl == null)
			throw new ParameterException("Console URL is required and has not been specified.");
		initializeApplication(InstanceInfoFactory.getOnPremiseInstance(identityUrl, consoleUrl));
	}
	
	@Override
	public String getExampleMessage() {
		// The second flag is false here and true in the cloud-capable subclass.
		return getExampleMessage(true, false);
	}
}
