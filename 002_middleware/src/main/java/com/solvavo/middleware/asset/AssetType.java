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

    /**
     * @param assetType the type of the assets, the folder they come in
     * @return the manager that keeps assets of the type in the data adapter part of the app cache
     */
    public static AssetManager getAssetManager(final String assetType) {
        return (assetName, appVersion, content, appCache) -> appCache.getDataAdapterCache().putAsset(appVersion, assetType,
                assetName, content);
    }
}
