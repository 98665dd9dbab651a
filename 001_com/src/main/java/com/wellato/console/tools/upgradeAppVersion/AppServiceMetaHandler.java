/*
 * Rewrites the package Meta.json of the upgraded app. It reads the package metadata from the
 * downloaded zip and stamps it with the new app version. It then sets each integration,
 * orchestration, object and workflow service entry to its upgraded version from the shared service
 * upgrade map, gives each a fresh random etag, and writes the indented JSON into the output zip.
 * Any failure, including a null service list, is rethrown as a RuntimeException that carries only
 * the cause's message.
 */
package com.wellato.console.tools.upgradeAppVersion;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.wellato.console.tools.util.ConsoleLogger;
import com.wellato.sd.entity.meta.PackageZipMeta;
import com.wellato.sd.entity.meta.ResourceZipMeta;
import com.wellato.sd.util.ObjectMapperUtil;
import com.wellato.zipimport.util.ImportZip;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppServiceMetaHandler extends BaseServiceHandler {

    public AppServiceMetaHandler(UpgradeVersionContext upgradeVersionContext) {
        super(upgradeVersionContext);
    }

    @Override
    public void handle() {
        try {
            UpgradeVersionContext upgradeVersionContext = getUpgradeVersionContext();
            ImportZip upgradedAppZip = upgradeVersionContext.getDownloadedAppZip();
            PackageZipMeta upgradedServiceMeta = upgradeVersionContext.getZipReaderService()
                    .getPackageZipMeta(upgradedAppZip);
            upgradedServiceMeta.setVersion(getUpgradeVersionContext().getNewVersion());

            // Service names absent from the map get a null version, since the lookup result is
            // stored as is.
            Map<String, String> upgradeMap = upgradeVersionContext.getServiceUpgradeMap();
            upgradeAppMetaForServices(upgradedServiceMeta.getIntSvcs(), upgradeMap);
            upgradeAppMetaForServices(upgradedServiceMeta.getOrchSvcs(), upgradeMap);
            upgradeAppMetaForServices(upgradedServiceMeta.getObjectSvcs(), upgradeMap);
            upgradeAppMetaForServices(upgradedServiceMeta.getWorkflowSvcs(), upgradeMap);

            ObjectMapper objectMapper = ObjectMapperUtil.getDefaultObjectMapper();
            objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
            // The entry path depends on resource type: for "Apps" and name "Shop" it is
            // "Apps/Shop/Meta.json"; for any other type T it is "T/Meta.json" and the name is not
            // used.
            editFileInZip(upgradeVersionContext.getOutputUpgradeZipPath(),
                    "Apps".equals(upgradeVersionContext.getResourceType()) ?
                            String.format("%s/%s/Meta.json", upgradeVersionContext.getResourceType(), upgradeVersionContext.getName()) :
                            String.format("%s/Meta.json", upgradeVersionContext.getResourceType(), upgradeVersionContext.getName()),
                    objectMapper.writeValueAsString(upgradedServiceMeta));

        } catch (Exception e) {
            String message = "Failed to update app service meta with updated versions. Reason: \n" + e.getMessage();
            throw new RuntimeException(message);
        }
    }

    @Override
    protected void upgradeStatusMessage() {
        ConsoleLogger.log("Upgrading App Services Meta Data Version...");
    }

    /**
     * Mutates the list entries in place; each entry gets a new random etag whether or not its
     * version changed.
     */
    private void upgradeAppMetaForServices(List<ResourceZipMeta> svcsList, Map<String, String> upgradeMap) {
        svcsList.forEach(resourceZipMeta -> {
            String upgradedSvcVersion = upgradeMap.get(resourceZipMeta.getName());
            resourceZipMeta.setVersion(upgradedSvcVersion);
            resourceZipMeta.setEtag(UUID.randomUUID().toString());
        });
    }
}
