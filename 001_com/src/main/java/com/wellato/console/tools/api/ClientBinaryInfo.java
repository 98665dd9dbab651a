/*
 * Mutable bean describing one client binary: where its file lies, which platform and version it is
 * for, its display metadata, its screenshots and whether it can be upgraded. Every field starts
 * null, or false for upgradable, until a setter fills it. The getters hand back exactly what was
 * set, with no checks or defaults applied.
 */
package com.wellato.console.tools.api;

import java.util.List;

public class ClientBinaryInfo
{
    private String filePath;
    private String platform;
    private String version;
    private String displayName;
    private String bundleIdentifier;
    private String description;
    private String appIcon;
    private String screenshotsDir;
    /**
     * The setter stores the list reference it receives and the getter returns that same reference,
     * so a caller who changes the list afterwards changes what this bean reports.
     */
    private List<String> screenshots;
    /**
     * Held as one string, unlike screenshots, so no per-channel structure is kept here.
     */
    private String channels;
    /**
     * A plain boolean, so a bean whose setter was never called reads as not upgradable.
     */
    private boolean upgradable;

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public String getPlatform()
    {
        return platform;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getBundleIdentifier()
    {
        return bundleIdentifier;
    }

    public void setBundleIdentifier(String bundleIdentifier)
    {
        this.bundleIdentifier = bundleIdentifier;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getAppIcon()
    {
        return appIcon;
    }

    public void setAppIcon(String appIcon)
    {
        this.appIcon = appIcon;
    }

    public String getScreenshotsDir()
    {
        return screenshotsDir;
    }

    public void setScreenshotsDir(String screenshotsDir)
    {
        this.screenshotsDir = screenshotsDir;
    }

    public List<String> getScreenshots()
    {
        return screenshots;
    }

    public void setScreenshots(List<String> screenshots)
    {
        this.screenshots = screenshots;
    }

    public String getChannels()
    {
        return channels;
    }

    public void setChannels(String channels)
    {
        this.channels = channels;
    }

    public boolean isUpgradable()
    {
        return upgradable;
    }

    public void setUpgradable(boolean upgradable)
    {
        this.upgradable = upgradable;
    }
}
