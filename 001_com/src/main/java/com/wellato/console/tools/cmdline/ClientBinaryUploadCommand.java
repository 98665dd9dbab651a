/*
 * Implements binary-upload, which sends a client app binary and its metadata for a named app
 * version. Once JCommander has filled the option fields, executeCore copies them into a
 * ClientBinaryInfo and runs the field checks of ClientBinaryValidator, which also attach the
 * screenshot file list to that object. It then checks the display name against the app's subtype
 * and finally calls uploadClientBinary. The app name and version reach both the subtype lookup and
 * the upload through one lazily built AppContext.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.AppContext;
import com.wellato.console.tools.api.ClientBinaryInfo;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

@Parameters(commandDescription = "Uploads a client binary to Volt MX Foundry")
public class ClientBinaryUploadCommand extends BaseOnPremiseAndCloudCommand {
    @Parameter(names = { "-a",
            "--app" }, required = true, description = "Name of the app to which binary to be uploaded.")
    private String appName;

    /**
     * Used when -v is omitted, so the app is addressed as version 1.0 by default.
     */
    @Parameter(names = { "-v",
            "--version" }, description = "The app version for which the binary to be uploaded.")
    private String appVersion = "1.0";

    @Parameter(names = { "-bp",
            "--binary-path" }, required = true, description = "Path to the client binary file .ipa or .apk")
    private String binaryPath;

    /**
     * JCommander maps the text to a constant by its exact name, for example ios_phone. The
     * validator later checks the binary's file extension against that constant's list.
     */
    @Parameter(names = { "-plat", "--platform" },
            required = true, description = "The platform of the client binary.")
    private ClientBinaryValidator.ClientPlatform platform;

    @Parameter(names = { "--binary-version" }, required = true, description = "The version of the client binary.")
    private String binaryVersion = "1.0.0";

    @Parameter(names = { "--display-name" }, description = "Display name of client binary.")
    private String displayName;

    @Parameter(names = { "--description" }, required = true, description = "Description of client binary.")
    private String description;

    @Parameter(names = { "--appIcon" }, description = "Path to app icon")
    private String appIcon;

    @Parameter(names = { "--bundle-identifier" }, validateWith = IosBundleIdentifierFormatValidator.class, description = "IOS Bundle Identifier")
    private String bundleIdentifier;

    @Parameter(names = {
            "-ssdirpath",
            "--screenshot-directory-path" }, description = "Path to the screenshots folder.")
    private String screenshotsDir;

    /**
     * Read by the validator only when the platform is web_phone. Each comma-separated entry must
     * then be a WebChannel constant name.
     */
    @Parameter(names = { "--channels" }, description = "Comma separated channel names of web build. Valid values are web_phone,web_tablet,responsive_web")
    private String channels;

    /**
     * A flag that takes no value: giving it on the command line sets it to true.
     */
    @Parameter(names = { "--upgradable" }, description = "If true, marks the binary as upgradable in EAS")
    private boolean upgradable = false;

    /**
     * Built on the first getAppContext call and then reused, so the subtype lookup and the upload
     * get the same object.
     */
    private AppContext appContext;

    protected ClientBinaryUploadCommand(ManagementApplication application) {
        super("binary-upload", application);
    }

    @Override
    protected void executeCore() throws MobileFabricException {
        // Validation has to follow construction because validateClientBinary reads this object and
        // also writes the absolute screenshot paths into it before it is passed to the upload.
        ClientBinaryInfo clientBinary = constructClientBinary();
        ClientBinaryValidator.validateClientBinary(clientBinary);
        // The subtype comes from the application for this context. A display name that breaks the
        // reserved-name rules stops the command here, before uploadClientBinary is called.
        ClientBinaryValidator.validateClientAppName(getApplication().fetchAppSubTypeFromAppContext(getAppContext()),
                getAppContext().getAppName(), displayName);
        getApplication().uploadClientBinary(getAppContext(), clientBinary);
    }

    public AppContext getAppContext() {
        // Reads appName and appVersion only on the first call, so that call must come after
        // parsing has filled them in.
        if (appContext == null)
            appContext = new AppContext(appName, appVersion);
        return appContext;
    }

    private ClientBinaryInfo constructClientBinary() {
        ClientBinaryInfo cInfo = new ClientBinaryInfo();
        cInfo.setFilePath(binaryPath);
        // platform is a required option, so it is non-null after a successful parse. The enum
        // name, for example android_phone, is what the validator resolves back into a
        // ClientPlatform.
        cInfo.setPlatform(platform.name());
        cInfo.setVersion(binaryVersion);
        cInfo.setDisplayName(displayName);
        cInfo.setBundleIdentifier(bundleIdentifier);
        cInfo.setDescription(description);
        cInfo.setAppIcon(appIcon);
        cInfo.setScreenshotsDir(screenshotsDir);
        cInfo.setChannels(channels);
        cInfo.setUpgradable(upgradable);
        return cInfo;
    }

    @Override
    protected String getStartMessage() {
        return "Uploading client binary " + binaryPath;
    }

    @Override
    protected String getAdditionalOptions() {
        return "-a <app name> [-v <app version>] -bp <Path to binary> -plat <platform name> --binary-version <Binary version> --description <Description> --display-name <Display Name> [--bundle-identifier <Bundle Identifier>] --appIcon <Path to app icon> [-ssdirpath <Path to screenshots directory>] [--upgradable]";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return "-a MyApp -v 1.0 -bp \"D:\\\\WorkDir\\\\iosClient.ipa\" -plat ios_phone --binary-version 1.0.2 --description \"This is iphone binary\" --display-name \"sampleDisplayName\" --bundle-identifier \"abc.abc.abc.abc\" --appIcon \"D:\\\\WorkDir\\\\icon1.png\" -ssdirpath \"D:\\\\WorkDir\\\\screenshotsDir\" --upgradable";
    }

}
