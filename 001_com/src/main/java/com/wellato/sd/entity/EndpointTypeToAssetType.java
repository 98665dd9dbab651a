/*
 * Maps endpoint type names to asset type names for four endpoint types, looked up by string.
 */
package com.wellato.sd.entity;

import java.util.HashMap;
import java.util.Map;

public enum EndpointTypeToAssetType {
    SAPLegacy(EndpointType.SAPLegacy.toString(), AssetType.SAPJCO.toString()),
    SCRAPERLegacy(EndpointType.SCRAPERLegacy.toString(), AssetType.DSL.toString()),
    SAAS(EndpointType.SAAS.toString(), AssetType.FLYWAY.toString()),
    DATAADAPTER(EndpointType.CustomDataAdapter.toString(), AssetType.DATAADAPTER.toString()); 

    private final String endpointType;
    private final String assetType;

    private static final Map<String, String> endpointTypeToAssetType = new HashMap<String, String>();

    static {
        // Runs after all the constants exist; an enum constructor may not touch this static map,
        // so a static block fills it instead.
        for (EndpointTypeToAssetType entry : EndpointTypeToAssetType.values()) {
            endpointTypeToAssetType.put(entry.endpointType, entry.assetType);
        }
    }

    EndpointTypeToAssetType(final String endpointType, final String assetType) {
        this.endpointType = endpointType;
        this.assetType = assetType;
    }

    /**
     * Returns null for a type with no asset: "CustomDataAdapter" gives "DATAADAPTER", but "XML"
     * gives null.
     */
    public static String getValue(final String key) {
        return endpointTypeToAssetType.get(key);
    }
}
