/*
 * Defines the wrap-fetch command, which collects the app, environment, platform, binary version
 * and description of a wrapped client binary and asks the management application to fetch it.
 * JCommander fills the fields first. executeCore then builds a WrapInfo from them through
 * getWrapInfo and hands it to wrapFetch. The other overrides give the progress and usage text.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ClientPlatformType;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.api.WrapInfo;

@Parameters(commandDescription = "Fetch wrapped client binary. Applicable for HCL Volt MX Cloud only.")
public class WrapFetchCommand extends BaseCloudCommand
{
    @Parameter(names = { "-a", "--app" }, required = true, description = "Name of the app to be published as part of wrapping.")
    private String appName;
    
    @Parameter(names = { "-e", "--environment" }, required = true, description = "Name of the environment to publish to as part of wrapping.")
    private String environmentName;
    
    @Parameter(names={ "-plat", "--platform" }, required = true, converter=ClientPlatformTypeConverter.class, description = "The platform for the client binary.")
    private ClientPlatformType platform;
    
    /**
     * Defaults to "1.0.0", as in the wrap command, so a fetch without --binary-version sends that
     * version.
     */
    @Parameter(names = "--binary-version", validateWith=BinaryVersionFormatValidator.class, description="The version of the client binary in format of x.x.x (like 1.0.0).")
    private String binaryVersion = "1.0.0";
    
    /**
     * Has a fixed default and is copied into WrapInfo on every fetch, whether or not the option is
     * given.
     */
    @Parameter(names = "--description", description="Description of client binary.")
    private String description = "Client binary for analytics wrapping.";
    
    
    public WrapFetchCommand(ManagementApplication application)
    {
        super("wrap-fetch", application);
    }
    
    @Override
    protected void executeCore() throws MobileFabricException
    {
        // The WrapInfo is rebuilt from the parsed fields each time this runs.
        getApplication().wrapFetch(getWrapInfo());
    }
    
    @Override
    protected String getStartMessage()
    {
        return "Fetching wrapped client binary for [" +  appName + "] app from environment [" + environmentName + "]...";
    }
    
    @Override
    protected String getAdditionalOptions()
    {
        return "-a <app name> -e <environment name> -plat <platform Name> --binary-version <app Binary Version>";
    }
    
    @Override
    protected String getAdditionalOptionsExample()
    {
        return "-a MyAppName -e My Env -plat android_phone --binary-version 1.0.0";
    }
    
    /**
     * Sets only five WrapInfo fields. The key, secret, client binary file, keystore, certificate,
     * provisioning and SDK values are never set here, so they keep whatever a new WrapInfo starts
     * with.
     */
    private WrapInfo getWrapInfo()
    {
        WrapInfo wrapInfo = new WrapInfo();
        wrapInfo.setAppName(appName);
        wrapInfo.setEnvironmentName(environmentName);
        wrapInfo.setPlatform(platform);
        wrapInfo.setBinaryVersion(binaryVersion);
        wrapInfo.setDescription(description);
        return wrapInfo;
    }
}
