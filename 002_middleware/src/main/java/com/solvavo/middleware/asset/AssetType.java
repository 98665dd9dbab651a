package com.solvavo.middleware.asset;

/**
 * Kinds of assets a published service carries; the type is the name of the folder the asset is
 * in within the publish zip ("flyway" scripts, "rules" files).
 */
public enum AssetType {
    FLYWAY("flyway"), RULES("rules");

    private final String type;

    AssetType(final String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
