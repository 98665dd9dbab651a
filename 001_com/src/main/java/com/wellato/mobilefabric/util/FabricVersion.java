package com.wellato.mobilefabric.util;

import com.wellato.mobilefabric.fendenor.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * This class will be providing the fabric version utilities
 */
public final class FabricVersion {

    private static final Logger LOGGER = Logger.getLogger(FabricVersion.class);

    /**
     * This method will convert the fabric version
     * The input fabric version will be in the format of 7.5.4.0_FB1
     * The output format of the fabric version will be V7 SP5 FP4 FB1 
     * 
     * @param inputVersionString - Input fabric version 
     * @return Formatted version string, or the input itself if it cannot be converted
     */
    public static String convertFabricVersion(final String inputVersionString) {
        // Any failure returns the input unchanged. This covers null input, fewer than four parts
        // and non-numeric first parts.
        try {
            LOGGER.D().debugLog(Logger.T, "Input Fabric version: {}", inputVersionString);
            // Extracting the components from the version string
            String[] versionParts = inputVersionString.split("\\.");
            int majorVersion = Integer.parseInt(versionParts[0]);
            int servicePackVersion = Integer.parseInt(versionParts[1]);
            int fixPackVersion = Integer.parseInt(versionParts[2]);
            String hotfixVersion = versionParts[3];

            // Formatting the version string
            String formattedVersion = String.format("V%d ", majorVersion);
            if (servicePackVersion > 0) {
                formattedVersion = String.format("%sSP%d ", formattedVersion, servicePackVersion);
            }
            if (fixPackVersion > 0) {
                formattedVersion = String.format("%sFP%d ", formattedVersion, fixPackVersion);
            }

            hotfixVersion = extractHotfixVersion(hotfixVersion);
            String[] hotfixVersionParts = (hotfixVersion).split("\\ ");
            if (!"0".equals(hotfixVersionParts[0])) {
                formattedVersion = String.format("%sHF%s ", formattedVersion, hotfixVersion);
            } else if (hotfixVersionParts.length == 2) {
                formattedVersion = String.format("%s%s ", formattedVersion, hotfixVersionParts[1]);
            }
            //Removing the extra space
            formattedVersion = formattedVersion.trim();
            return formattedVersion;
        } catch (Exception e) {
            LOGGER.W().warnLog(Logger.T, "Failed to convert the version {}", inputVersionString);
            LOGGER.W().warnLog(Logger.T, "{}", e);
            return inputVersionString;
        }
    }

    /**
     * Only a trailing upper-case "GA" is stripped. Only the first underscore becomes a space, so
     * "1_FB1_x" gives "1 FB1_x".
     */
    private static String extractHotfixVersion(String _version) {
        if (StringUtils.endsWith(_version, "GA")) {
            _version = StringUtils.removeEndIgnoreCase(_version, "GA");
        }
        if (StringUtils.contains(_version, "_")) {
            _version = _version.substring(0, _version.indexOf("_")) + " "
                    + _version.substring(_version.indexOf("_") + 1);
        }
        return _version.trim();
    }

    private FabricVersion() {
    }
}
