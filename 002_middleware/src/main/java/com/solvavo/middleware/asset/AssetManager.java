package com.solvavo.middleware.asset;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.registry.ModifiableAppCache;

/**
 * Loads the assets of one type of a published app version into an app cache.
 */
public interface AssetManager {

    void loadAsset(String assetName, AppVersion appVersion, byte[] content, ModifiableAppCache appCache) throws Exception;
}
