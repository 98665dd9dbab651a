package com.solvavo.middleware.asset;

import org.apache.commons.lang3.StringUtils;

/**
 * Names of the assets of published services.
 */
public final class AssetUtil {

    private AssetUtil() {
    }

    /**
     * Stored assets are named after their app version so that versions do not share them: app
     * "Rules" version "1.0" gives the prefix "Rules_1_0_".
     */
    public static String getAssetPrefix(final String appId, final String appVersion) {
        return appId + "_" + StringUtils.replace(appVersion, ".", "_") + "_";
    }
}
