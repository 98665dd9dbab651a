package com.solvavo.commons.vo;

import java.util.Objects;

/**
 * An app (or service) id with its version. Two instances with the same id and version are equal,
 * so the pair can key maps and sets.
 */
public final class AppVersion {

    private final String appId;
    private final String version;

    public AppVersion(final String appId, final String version) {
        this.appId = appId;
        this.version = version;
    }

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AppVersion)) {
            return false;
        }
        final AppVersion that = (AppVersion) other;
        return Objects.equals(appId, that.appId) && Objects.equals(version, that.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(appId, version);
    }
}
