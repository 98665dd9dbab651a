package com.solvavo.middleware.connectors.dataadapter;

import com.solvavo.commons.vo.AppVersion;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What an app cache keeps for the data adapters of its apps: the app versions loaded or changed
 * since their adapters were last started, and the assets loaded for each app version, by asset
 * type and name.
 */
public class DataAdapterCache {

    private final Set<AppVersion> updatedOrCreatedServices = ConcurrentHashMap.newKeySet();

    private final Map<AppVersion, Map<String, byte[]>> assets = new ConcurrentHashMap<>();

    /**
     * @return the app versions whose adapters are to be started, changeable
     */
    public Set<AppVersion> getUpdatedOrCreatedServices() {
        return updatedOrCreatedServices;
    }

    /**
     * Keeps an asset of an app version, replacing one of the same type and name.
     */
    public void putAsset(final AppVersion appVersion, final String assetType, final String assetName, final byte[] content) {
        assets.computeIfAbsent(appVersion, version -> new ConcurrentHashMap<>()).put(assetType + "/" + assetName, content);
    }

    /**
     * Forgets the assets of an app version.
     */
    public void removeAssets(final AppVersion appVersion) {
        assets.remove(appVersion);
    }
}
