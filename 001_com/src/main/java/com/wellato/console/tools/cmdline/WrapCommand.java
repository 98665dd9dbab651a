/*
 * Defines the wrap command, which collects an app, environment, client binary, platform, signing
 * material and optional SDK settings, then asks the management application to wrap the binary.
 * JCommander fills the annotated fields first. executeCore then copies every field into a new
 * WrapInfo through getWrapInfo and passes it to initiateWrap, so the fields are the only state
 * shared between parsing and execution. The other overrides supply the progress line and usage
 * text.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ClientPlatformType;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.api.WrapInfo;

@Parameters(commandDescription = "Wraps an existing client binary with Volt MX Foundry SDK for getting analytics. Applicable for HCL Volt MX Cloud only.")
public class WrapCommand extends BaseCloudCommand
{
    @Parameter(names = { "-a", "--app" }, required = true, description = "Name of the app to be published as part of wrapping.")
    private String appName;
    
    @Parameter(names = { "-e", "--environment" }, required = true, description = "Name of the environment to publish to as part of wrapping.")
    private String environmentName;
    
    /**
     * Defaults to an empty string, not null, so an omitted key reaches WrapInfo as ""; appSecret
     * below behaves the same way.
     */
    @Parameter(names={ "-k", "--appkey" }, description="App Key to be used for the app. If not specified, one will be generated. This value makes sense only on a fresh publish and is ignored on a republish.")
    private String appKey = "";
    
    @Parameter(names={ "-s", "--appsecret" }, description="App Secret to be used for the app. If not specified, one will be generated. This value makes sense only on a fresh publish and is ignored on a republish.")
    private String appSecret = "";
    
    @Parameter(names={ "-cb", "--client-binary" }, required = true, description = "Name of the client binary to wrap.")
    private String clientBinary;
    
    /**
     * ClientPlatformTypeConverter turns the text, such as android_phone in the usage example, into
     * a ClientPlatformType before the field is set.
     */
    @Parameter(names={ "-plat", "--platform" }, required = true, converter=ClientPlatformTypeConverter.class, description = "The platform for the client binary.")
    private ClientPlatformType platform;
    
    /**
     * Keeps the default "1.0.0" when the option is omitted, while a supplied value goes through
     * BinaryVersionFormatValidator.
     */
    @Parameter(names = "--binary-version", validateWith=BinaryVersionFormatValidator.class, description="The version of the client binary in format of x.x.x (like 1.0.0).")
    private String binaryVersion = "1.0.0";
    
    @Parameter(names = "--description", description="Description of client binary.")
    private String description = "Client binary for analytics wrapping.";
    
    /**
     * The default "latest" is sent as the SDK version unless another value is given.
     */
    @Parameter(names = "--sdk-version", description="Foundry SDK version to use for wrapping.")
    private String sdkVersion = "latest";
    
    @Parameter(names={ "-ks", "--keystore" }, required=true, description = "The keystore file for certificate to use for wrapping.")
    private String keystoreFile;
    
    @Parameter(names={ "-kpp", "--keystore-passphrase" }, required=true, description = "The passphrase for reading the keystore file.")
    private String keystorePassPhrase;
    
    /**
     * This field, the alias and the provisioning file below are optional and stay null when not
     * given. The Android certificate values and the iOS provisioning file all go into the same
     * WrapInfo whatever the platform is.
     */
    @Parameter(names={ "-cpp", "--certificate-passphrase" }, description = "The certificate passphrase for reading the Android certificate.")
    private String certificatePassPhrase;

    @Parameter(names={ "-ca", "--certficate-alias" }, description = "The certificate alias for verifying the Android certificate.")
    private String certificateAlias;

    @Parameter(names={ "-pf", "--provisioning-file" }, description = "iOS mobile provisioning file (i.e. .mobileprovision file)")
    private String provisioningFile;

    public WrapCommand(ManagementApplication application)
    {
        super("wrap", application);
    }
        
    @Override
    protected void executeCore() throws MobileFabricException
    {
        // A fresh WrapInfo is built on each call, so it holds the values parsed for this run.
        getApplication().initiateWrap(getWrapInfo());
    }
    
    @Override
    protected String getStartMessage()
    {
        return "Initiating analytics wrap for [" +  appName + "] app to environment [" + environmentName + "]...";
    }
    
    @Override
    protected String getAdditionalOptions()
    {
        return "-a <app name> -e <environment name> -cb <client binary file> -plat <client binary platform> -ks <keystore file> -kpp <keystore passphrase> -cpp <certificate passphrase> -ca <certificate alias>";
    }
    
    @Override
    protected String getAdditionalOptionsExample()
    {
        return "-a MyApp -e MyEnv -cb C:\\temp\\apk1.apk -plat android_phone -ks C:\\temp\\MykeystoreFile.keystore -kpp MyKeystorePassphrase -cpp MyCertificatePassphrase -ca  MyCertificateAlias";
    }
    
    /**
     * Copies all fourteen option fields one to one into a new WrapInfo with no checks or changes.
     * A new option must be added both as a field and as a setter call here before it reaches the
     * application.
     */
    private WrapInfo getWrapInfo()
    {
        WrapInfo wrapInfo = new WrapInfo();
        wrapInfo.setAppName(appName);
        wrapInfo.setEnvironmentName(environmentName);
        wrapInfo.setAppKey(appKey);
        wrapInfo.setAppSecret(appSecret);
        wrapInfo.setClientBinary(clientBinary);
        wrapInfo.setPlatform(platform);
        wrapInfo.setBinaryVersion(binaryVersion);
        wrapInfo.setDescription(description);
        wrapInfo.setSdkVersion(sdkVersion);
        wrapInfo.setKeystoreFile(keystoreFile);
        wrapInfo.setKeystorePassPhrase(keystorePassPhrase);
        wrapInfo.setCertificatePassPhrase(certificatePassPhrase);
        wrapInfo.setCertificateAlias(certificateAlias);
        wrapInfo.setProvisioningFile(provisioningFile);
        return wrapInfo;
    }
}
