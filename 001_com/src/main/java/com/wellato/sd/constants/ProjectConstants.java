/*
 * Holds one constant: the default project version, "1.0".
 */
package com.wellato.sd.constants;

public class ProjectConstants {
	/**
     * Project specific constants
     */
    public static final String DEFAULT_PROJECT_VERSION = "1.0";
}
