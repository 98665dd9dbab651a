/*
 * Client binary constants held as public static finals: a route name, artifact and metadata keys,
 * order-by and version patterns, size limits and error message templates. The version pattern
 * needs a major number starting with 1 to 9 and a dot, then one or two minor digits, then an
 * optional dot with one to three digits, so "2.10.5" fits while "0.1" does not.
 */
package com.wellato.sd.constants;

public class ClientBinConstants {
	
	/**
     * Client binary specific constants
     */
    //Route for clientbins
    public static final String ROUTE_CLIENTS = "clientbins";
    
    //Key used for construction of artifact name for client bin storage
    public static final String CLIENT_BIN_ARTIFACT_KEY = "bin";
    
    //Meta info keys for client bins
    public static final String CLIENT_BIN_DESCRIPTION = "description";
    public static final String CLIENT_BIN_DISPLAYNAME = "displayname";
    public static final String CLIENT_BIN_BUNDLEIDENTIFIER = "bundleIdentifier";
    public static final String CLIENT_BIN_UPGRADABLE = "upgradable";
    /**
     * This key is all lowercase "bundleid", unlike CLIENT_BIN_BUNDLEIDENTIFIER above, and string
     * equality is exact, so the two keys never stand in for each other.
     */
    public static final String CLIENT_BUNDLE_ID = "bundleid";
    public static final String CLIENT_BIN_FILE_NAME = "filename";
    public static final String CLIENT_BIN_VERSION = "version";
    public static final String CLIENT_BIN_PLATFORM = "platform";
    public static final String CLIENT_BIN_CHANNELS = "channels";
    public static final String CLIENT_APP_ICON_ARTIFACT_KEY = "icon";
    public static final String CLIENT_APP_SCREEN_ARTIFACT_KEY = "screen";
    public static final String CLIENT_BIN_APP_ICON = "appicon";
    public static final String CLIENT_BIN_SCREENSHOTS = "screenshots";
    
    // Generic Order by constants
    public static final String ASCENDING = "asc";
    public static final String DESCENDING = "desc";
    
    
    //Pattern for validation of client binary versions
    public static final String NATIVE_CLIENT_BIN_VERSION_REGEX = "^([1-9]{1}\\d*\\.)(\\d{1,2})(\\.\\d{1,3})?";
    
    // Order By filter data
    public static final String CLIENT_BIN_ORDER_BY_FILTER_REGEX = "(platform|version) (asc|desc)";
    /**
     * This default fits CLIENT_BIN_ORDER_BY_FILTER_REGEX: the field "version", one space, then the
     * direction "desc".
     */
    public static final String CLIENT_BIN_ORDER_BY_DEFAULT = "version desc";
    
    // Size limits
    public static final int CLIENT_BIN_MAX_SIZE_KB = 1024*1024; //1GB max size
    /**
     * This has the same value as the binary limit: 1024*1024 = 1,048,576 KB, which is 1 GB because
     * the unit is kilobytes.
     */
    public static final int CLIENT_IMAGE_MAX_SIZE_KB = 1024*1024;
    /**
     * Unlike the two limits above, this one counts bytes, not kilobytes, so 1024 here means 1 KB.
     */
    public static final int CLIENT_BIN_DESCRIPTION_MAX_SIZE_BYTES = 1024; //1KB max
    public static final int CLIENT_BIN_DESCRIPTION_FOLDED_LIMIT = 15;

    //Relating to validation
    public static final String CLIENT_BIN_APP_IMPORT_SCREEN_SHOT_FILE_NOT_FOUND = "Failed to import the app. The client binary for platform %s, version %s has an invalid meta.json - 'screenshots.filename' is not specified.";
    /**
     * Each template takes two %s arguments in this order, platform then version, e.g.
     * String.format(template, platform, version).
     */
    public static final String CLIENT_BIN_APP_IMPORT_APP_ICON_FILE_NOT_FOUND = "Failed to import the app. The client binary for platform %s, version %s has an invalid meta.json - 'appicon' is not specified.";
    public static final String CLIENT_BIN_APP_IMPORT_FILE_NOT_FOUND = "Failed to import the app. The client binary for platform %s, version %s has an invalid meta.json - 'filename' is not specified.";
    public static final String CLIENT_BIN_APP_IMPORT_DESCRIPTION_NOT_FOUND = "Failed to import the app. The client binary for platform %s, version %s has an invalid meta.json - 'description' is not specified.";
}
