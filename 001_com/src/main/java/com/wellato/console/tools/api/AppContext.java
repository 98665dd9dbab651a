/*
 * Immutable holder of an app's name and version plus an optional sub-type, each fixed at
 * construction and read back unchanged through its getter.
 */
package com.wellato.console.tools.api;

public class AppContext
{
    private final String appName;
    private final String appVersion;
    private final String subType;

    public AppContext(String appName, String appVersion)
    {
        // The two-argument form leaves the sub-type null, so callers of getSubType must allow for
        // null.
        this(appName, appVersion, null);
    }

    public AppContext(String appName, String appVersion, String subType)
    {
        this.appName = appName;
        this.appVersion = appVersion;
        this.subType = subType;
    }

    public String getAppName()
    {
        return appName;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public String getSubType()
    {
        return subType;
    }
}
