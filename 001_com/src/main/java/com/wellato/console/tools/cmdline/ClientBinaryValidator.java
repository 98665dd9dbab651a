/*
 * Checks client binary upload input before anything is sent. For a ClientBinaryInfo it checks the
 * file, version, description, platform, file extension, icon, screenshot folder and web channels.
 * It also checks a JSON map from platform to version, and the display-name rules tied to the
 * EASRUNTIMEAPP subtype. Each check fails by throwing MobileFabricException with a message for the
 * user, and the first failing check wins. ClientPlatform ties each platform name to its accepted
 * file extensions and marks web_phone as the only web-family platform, which decides which version
 * format applies.
 */
package com.wellato.console.tools.cmdline;

import com.wellato.console.tools.api.ClientBinaryInfo;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.api.WebChannel;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientBinaryValidator {

    protected static final String EAS_FABRIC_APP_NAME = "Volt MX App Store";
    protected static final String EAS_STORE_APP_NAME = "Store";
    protected static final String EASRUNTIMEAPP = "easruntimeapp";

    /**
     * Extensions are compared without the dot and with case significant, against the text after
     * the last dot of the file name. So "app.ipa" passes for iOS but "app.IPA" does not.
     */
    private static final String[] IOS_EXTENSIONS = { "ipa" };
    private static final String[] ANDROID_EXTENSIONS = { "apk" };
    private static final String[] WINDOWS_EXTENSIONS = { "appx", "xap" };
    private static final String[] WEB_EXTENSIONS = { "war", "zip" };

    private static final String[] SCREENSHOT_EXTENSIONS = { "png", "jpeg", "jpg", "gif", "bmp" };

    /**
     * An inclusive upper bound: exactly four images pass, five fail.
     */
    private static final int MAX_SCREENSHOTS = 4;

    public static enum ClientPlatform {
        ios_phone(IOS_EXTENSIONS), ios_tablet(IOS_EXTENSIONS), android_phone(ANDROID_EXTENSIONS), android_tablet(
                ANDROID_EXTENSIONS), windows_phone(
                        WINDOWS_EXTENSIONS), web_phone(WEB_EXTENSIONS);

        private String[] extensions;

        ClientPlatform(String[] extensions) {
            this.extensions = extensions;
        }

        public String[] getExtensions() {
            return this.extensions;
        }

        /**
         * Matches the exact constant name, case included. null, or a value such as "IOS_PHONE",
         * throws IllegalArgumentException listing every constant.
         */
        public static ClientPlatform getString(String plat) throws IllegalArgumentException {
            for (ClientPlatform platform : ClientPlatform.values()) {
                if (platform.name()
                        .equals(plat)) {
                    return platform;
                }
            }
            throw new IllegalArgumentException("Invalid platform type '" + plat + "'. Supported values are "
                    + Arrays.toString(values()));
        }

        /**
         * Only web_phone counts as web family; every other constant is native.
         */
        public boolean isWebFamily() {
            return this == web_phone;
        }

        public boolean isNativeFamily() {
            return !isWebFamily();
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure. When a screenshots folder is
     * given, the paths of the matching images are stored on cbInfo as a side effect.
     */
    static void validateClientBinary(ClientBinaryInfo cbInfo) throws MobileFabricException {
        String filePath = cbInfo.getFilePath();
        String version = cbInfo.getVersion();
        if (StringUtils.isEmpty(filePath))
            throw new MobileFabricException("Binary file is not specified");
        if (!new File(filePath).exists())
            throw new MobileFabricException("Specified binary file '" + filePath + "' doesn't exist");
        if (StringUtils.isEmpty(version))
            throw new MobileFabricException("Binary version is not specified");
        if (StringUtils.isEmpty(cbInfo.getDescription()))
            throw new MobileFabricException("Description is not specified");
        // The platform is resolved only after the required text fields have been found present,
        // and the version format check below depends on it.
        ClientPlatform clientPlatform = null;
        try {
            clientPlatform = ClientPlatform.getString(cbInfo.getPlatform());
        } catch (IllegalArgumentException ex) {
            throw new MobileFabricException("Invalid platform name '" + cbInfo.getPlatform() + "'");
        }
        // Native binaries must match BINARY_VERSION_REGEX. Web binaries use a separate web
        // pattern, whose error message allows both x.x and x.x.x.
        if (!clientPlatform.isWebFamily()) {
            Matcher matcher = BinaryVersionFormatValidator.BINARY_VERSION_REGEX.matcher(version);
            if (!matcher.matches())
                throw new MobileFabricException("Binary version is not in x.x.x format");
        } else {
            Matcher matcher = WebBinaryVersionFormatValidator.BINARY_WEB_VERSION_REGEX.matcher(version);
            if (!matcher.matches())
                throw new MobileFabricException("Web binary version is not in x.x/x.x.x format");
        }

        // A path with no dot yields an empty extension, which is never in a supported list.
        String extension = FilenameUtils.getExtension(filePath);
        List<String> supportedExtensions = Arrays.asList(clientPlatform.getExtensions());
        if (!supportedExtensions.contains(extension))
            throw new MobileFabricException("Invalid file type for the specified platform: "
                    + clientPlatform.name() + ". Supported extensions are " + Arrays.toString(clientPlatform.getExtensions()));

        if (!StringUtils.isEmpty(cbInfo.getAppIcon())
                && !new File(cbInfo.getAppIcon()).exists())
            throw new MobileFabricException("Specified app icon file '" + cbInfo.getAppIcon() + "' doesn't exist");

        if (!StringUtils.isEmpty(cbInfo.getScreenshotsDir())) {
            File screenShotsDir = new File(cbInfo.getScreenshotsDir());
            if (!screenShotsDir.exists())
                throw new MobileFabricException("Specified screenshots directory '" + cbInfo.getScreenshotsDir()
                        + "' doesn't exist");

            // Lists only the folder's top level, without recursion, and only files with one of
            // SCREENSHOT_EXTENSIONS. Other files are ignored and do not count toward the limit.
            Collection<File> listFiles = FileUtils.listFiles(screenShotsDir, SCREENSHOT_EXTENSIONS, false);

            int noOfScreenShots = listFiles.size();
            if (noOfScreenShots > MAX_SCREENSHOTS)
                throw new MobileFabricException(
                        "Maximum screenshots allowed are 4. But specified screenshots directory contains more number of images.");

            List<String> screenshots = listFiles.stream()
                    .map(File::getAbsolutePath)
                    .collect(Collectors.toList());
            cbInfo.setScreenshots(screenshots);

        }

        // Resolved again from the same platform text, which the earlier check already proved
        // valid, so this call does not throw here.
        ClientPlatform clientPlatform1 = ClientPlatform.getString(cbInfo.getPlatform());
        if (clientPlatform1.isWebFamily() && StringUtils.isNotBlank(cbInfo.getChannels())) {
            // Entries are not trimmed and valueOf needs an exact match. So "web_phone,web_tablet"
            // passes, while "web_phone, web_tablet" fails on the leading space.
            final String[] channelsArray = cbInfo.getChannels().split(",");
            for (String channelName : channelsArray) {
                try {
                    WebChannel.valueOf(channelName);
                } catch (IllegalArgumentException ex) {
                    throw new MobileFabricException("Invalid name '" + channelName + "' in channels value");
                }
            }
        }
    }

    /**
     * Expects a JSON object that maps platform names to versions, for example
     * {"ios_phone":"1.0.2","web_phone":1}. Text that does not parse as a JSON object is reported
     * as invalid JSON. Each entry is then checked by validatePlatNameAndVersion.
     */
    public static void validateClientBinaryMeta(String clientbinarymeta) throws MobileFabricException {
        try {
            JSONObject cbJSON = new JSONObject(clientbinarymeta);
            for (Object plat : cbJSON.keySet()) {
                String platName = (String) plat;
                validatePlatNameAndVersion(platName, cbJSON.get(platName));
            }
        } catch (JSONException ex) {
            throw new MobileFabricException(
                    "Client Binary meta '" + clientbinarymeta + "' is not in valid json format.");
        }
    }

    /**
     * Besides the length limit, an app whose subtype is EASRUNTIMEAPP must use EAS_STORE_APP_NAME
     * as its display name, ignoring case, so a missing display name fails for it. That name is in
     * turn reserved for this subtype. For example, subtype easruntimeapp with "store" passes,
     * while any other subtype with "STORE" fails.
     */
    public static void validateClientAppName(String subType, String appName, String displayName)
            throws MobileFabricException {
        // display name length should not exceed 30 characters
        if (StringUtils.isNotBlank(displayName) && displayName.length() > 30)
            throw new MobileFabricException("Display name length should not exceed 30 characters.");

        if (EASRUNTIMEAPP.equals(subType) && !EAS_STORE_APP_NAME.equalsIgnoreCase(displayName))
            throw new MobileFabricException(
                    String.format("Display name for binaries of '%s' app should be '%s'.", EAS_FABRIC_APP_NAME, EAS_STORE_APP_NAME));

        if (EAS_STORE_APP_NAME.equalsIgnoreCase(displayName) && !EASRUNTIMEAPP.equals(subType))
            throw new MobileFabricException(String.format("'%s' is a reserved name. Try using any other name.", EAS_STORE_APP_NAME));

    }

    /**
     * Web-family platforms accept any version value. For native platforms, a version held as a
     * Double or Integer is rejected outright, so {"ios_phone":1.0} fails. Any other value must
     * match BINARY_VERSION_REGEX in its string form, as "1.0.2" does.
     */
    private static void validatePlatNameAndVersion(String plat, Object version) throws MobileFabricException {
        ClientPlatform clientPlatform = null;
        try {
            clientPlatform = ClientPlatform.getString(plat);
        } catch (IllegalArgumentException ex) {
            throw new MobileFabricException("Invalid platform name '" + plat + "'");
        }
        if (clientPlatform.isWebFamily())
            return;
        if (!(version instanceof Double) && !(version instanceof Integer)) {
            Matcher matcher = BinaryVersionFormatValidator.BINARY_VERSION_REGEX.matcher(version.toString());
            if (matcher.matches()) {
                return;
            }
        }
        throw new MobileFabricException(
                "Binary version '" + version + "' of platform '" + plat + "' is not in x.x.x format");
    }
}
