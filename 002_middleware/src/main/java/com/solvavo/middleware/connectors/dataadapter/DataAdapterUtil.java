package com.solvavo.middleware.connectors.dataadapter;

import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.utilities.ConfigPathUtil;
import com.solvavo.middleware.utilities.ConfigUtility;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * The folder the file-system data adapters (EAS) work in: the mount path set in the app server
 * settings.
 */
public final class DataAdapterUtil {

    /** The setting holding the mount path. */
    public static final String MOUNT_PATH_PROPERTY = "KONY_SERVER_MOUNT_PATH";

    private DataAdapterUtil() {
    }

    /**
     * In the cloud, where no one sets the mount path, it defaults to the "mount" folder of the
     * middleware home. On premise nothing is set.
     */
    public static void setDefaultMountPathForCloud() {
        if (MiddlewareValidationListener.isCloudSupport() && StringUtils.isBlank(computeMountedPath())) {
            System.setProperty(MOUNT_PATH_PROPERTY, ConfigPathUtil.getMiddlewareHome() + File.separator + "mount");
        }
    }

    /**
     * @return the mount path, or null when none is set
     */
    public static String computeMountedPath() {
        return StringUtils.trimToNull(ConfigUtility.getProperty(MOUNT_PATH_PROPERTY));
    }
}
