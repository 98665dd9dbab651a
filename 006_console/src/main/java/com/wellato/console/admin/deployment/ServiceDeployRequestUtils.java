/*
 * Indexes service deploy requests by the client assets they declare, keyed by a string that joins
 * asset module, asset type and file name with hyphens. getdeployRquestByassetNameMap walks each
 * request's three-level client asset map and, for each file, appends the request to the list under
 * that key through createRequestMap.
 */
package com.wellato.console.admin.deployment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ServiceDeployRequestUtils {

    private static final String MINUS_OFFSET = "-";

    public static Map<String, List<ServiceDeployRequest>> getdeployRquestByassetNameMap(
            List<ServiceDeployRequest> serviceDeployRequestList) {

        Map<String, List<ServiceDeployRequest>> requestData = new HashMap<>();
        for (ServiceDeployRequest serviceDeployRequest : serviceDeployRequestList) {
            Map<String, Map<String, List<String>>> clientAssetsByAssetModuleMap = serviceDeployRequest.getClientAssets();
            // Requests without client assets are skipped; the nested type maps and file lists
            // inside are expected to be non-null.
            if (clientAssetsByAssetModuleMap == null)
                continue;
            Set<String> clientAssetModuleKeySet = clientAssetsByAssetModuleMap.keySet();
            for (String clientAssetModuleKey : clientAssetModuleKeySet) {
                Map<String, List<String>> clientAssetByAssetTypeMap = clientAssetsByAssetModuleMap
                        .get(clientAssetModuleKey);
                Set<String> clientAssetTypeKeys = clientAssetByAssetTypeMap.keySet();
                for (String clientAssetType : clientAssetTypeKeys) {
                    List<String> assetList = clientAssetByAssetTypeMap.get(clientAssetType);
                    for (String assetFileName : assetList) {
                        // E.g. module "m1", type "js" and file "a.js" give the key "m1-js-a.js".
                        String assetKey = combineString(clientAssetModuleKey, clientAssetType, assetFileName,
                                MINUS_OFFSET);
                        createRequestMap(requestData, serviceDeployRequest, assetKey);
                    }

                }
            }
        }
        return requestData;
    }

    static void createRequestMap(Map<String, List<ServiceDeployRequest>> requestData,
            ServiceDeployRequest serviceDeployRequest, String assetKey) {

        // Gets or creates the list for the key; a request that lists the same file twice is
        // appended twice.
        List<ServiceDeployRequest> serviceDeployList = requestData.get(assetKey);
        if (serviceDeployList == null) {
            serviceDeployList = new ArrayList<>();
        }
        serviceDeployList.add(serviceDeployRequest);
        requestData.put(assetKey, serviceDeployList);
    }

    public static String combineString(String assetModule, String assetType, String assetName, String offset) {

        // Places offset between each pair of the three parts, with none at either end.
        return new StringBuilder(assetModule).append(offset).append(assetType).append(offset).append(assetName)
                .toString();
    }

    private ServiceDeployRequestUtils() {
    }
}
