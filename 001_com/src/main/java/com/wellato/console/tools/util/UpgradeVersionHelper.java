/*
 * Computes next service versions for an app upgrade and records them on an UpgradeVersionContext.
 * generateServiceVersionMaps reads the package metadata from the downloaded zip and stores it on
 * the context. It then fills two maps: service name to next version, and old resource base folder
 * to new one. The name map may already be set on the context; only when it is null is it built
 * offline through getNextVersion. The path map is always rebuilt from the name map, so the name
 * map must be settled first, and cleanupZipResources releases the downloaded zip afterwards.
 */
package com.wellato.console.tools.util;

import com.wellato.console.tools.upgradeAppVersion.UpgradeVersionContext;
import com.wellato.sd.entity.meta.PackageZipMeta;
import com.wellato.sd.entity.meta.ResourceZipMeta;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipEntry;

/**
 * Helper class for all utility methods
 */
public class UpgradeVersionHelper {
    public static final String APPS = "Apps";
    public static final String SERVICES = "Services";

    public static final String MINOR_UPGRADE = "minor";
    public static final String MAJOR_UPGRADE = "major";

    /**
     * Keeps only the major and minor parts, then bumps one of them by upgrade type: for "2.3.1",
     * minor gives "2.4" and major gives "3.0", and "2" with minor gives "2.1". Any other upgrade
     * type yields the major with minor 0, e.g. "2.0". upgradeType must be non-null, and parseInt
     * throws NumberFormatException on non-numeric parts.
     */
    public static String getNextVersion(String version, String upgradeType) {
        String[] parts = version.split(DOT_REGEX);

        // Minor starts at 0, so a major bump and an unrecognised type both reset it.
        String[] newParts = {parts[0], Integer.toString(0)};

        if (upgradeType.equals(MINOR_UPGRADE)) {
            int oldMinorVersion = (parts.length > 1) ? Integer.parseInt(parts[1]) : 0;
            newParts[1] = Integer.toString(oldMinorVersion + 1);
        } else if (upgradeType.equals(MAJOR_UPGRADE)) {
            newParts[0] = Integer.toString(Integer.parseInt(parts[0]) + 1);
        }

        return String.join(".", newParts);
    }

    public void generateServiceVersionMaps(UpgradeVersionContext upgradeContext) throws Exception {
        PackageZipMeta appServicesMeta = upgradeContext.getZipReaderService().getPackageZipMeta(upgradeContext.getDownloadedAppZip());
        upgradeContext.setAppServicesMeta(appServicesMeta);
        addServicesToServiceMap(upgradeContext, appServicesMeta);
    }

    public void addServicesToServiceMap(UpgradeVersionContext upgradeContext, PackageZipMeta appServicesMeta) {
        Map<String, String> serviceUpgradeMap = upgradeContext.getServiceUpgradeMap();

        //if fetching version map from foundry failed, serviceUpgradeMap == null.
        //so, bumping up versions of services using offline rules
        if (!Optional.ofNullable(serviceUpgradeMap).isPresent()) {
            ConsoleLogger.log("Failed to fetch service version map from Foundry, falling back to offline upgrade map");
            upgradeContext.setServiceUpgradeMap(new HashMap<>());

            addServiceListToServiceMap(appServicesMeta.getIntSvcs(), upgradeContext);
            addServiceListToServiceMap(appServicesMeta.getRulesSvcs(), upgradeContext);
            addServiceListToServiceMap(appServicesMeta.getOrchSvcs(), upgradeContext);
            addServiceListToServiceMap(appServicesMeta.getObjectSvcs(), upgradeContext);
            addServiceListToServiceMap(appServicesMeta.getWorkflowSvcs(), upgradeContext);
        }

        // The path map is rebuilt on every call and reads next versions from the name map, whether
        // that map was set beforehand or built above.
        upgradeContext.setResourcePathUpgradeMap(new HashMap<>());
        // Integration and rules services share the _Integration folder, so both lists are merged
        // before mapping; workflow services get name entries but no path entries here.
        List<ResourceZipMeta> intAndRules = new ArrayList<>();
        intAndRules.addAll(appServicesMeta.getIntSvcs());
        intAndRules.addAll(appServicesMeta.getRulesSvcs());
        addServiceListToPathUpgradeMap(intAndRules, "_Integration", upgradeContext);
        addServiceListToPathUpgradeMap(appServicesMeta.getOrchSvcs(), "_Orchestration", upgradeContext);
        addServiceListToPathUpgradeMap(appServicesMeta.getObjectSvcs(), "_ObjectServices", upgradeContext);
    }

    /**
     * Copies the entry's metadata, not its data, under a new name. The extra bytes are cloned so
     * the two entries don't share an array. Size, compressed size and CRC are carried over because
     * ZipOutputStream needs them for a STORED entry.
     */
    public ZipEntry cloneZipEntry(ZipEntry e, String newName) {
        ZipEntry zipEntry = new ZipEntry(newName);
        zipEntry.setComment(e.getComment());
        zipEntry.setExtra(e.getExtra() != null ? e.getExtra().clone() : null);
        zipEntry.setCompressedSize(e.getCompressedSize());
        zipEntry.setMethod(e.getMethod());
        zipEntry.setSize(e.getSize());
        zipEntry.setCrc(e.getCrc());
        return zipEntry;
    }

    /**
     * Joins the four parts with slashes, e.g. Apps, _Integration, Foo, 1.2 gives
     * "Apps/_Integration/Foo/1.2", the form used for both keys and values of the path map.
     */
    public String getServiceBaseFolder(String resourceType, String serviceFolder, String serviceName, String serviceVersion) {
        return String.format("%s/%s/%s/%s", resourceType, serviceFolder, serviceName, serviceVersion);
    }

    /**
     * The zip file is closed before its path is deleted so no open handle remains on it, and the
     * context's references are cleared so later steps cannot reuse the closed file.
     */
    public void cleanupZipResources(UpgradeVersionContext upgradeVersionContext) throws IOException {
        upgradeVersionContext.getDownloadedZipFile().close();
        upgradeVersionContext.setDownloadedAppZip(null);
        upgradeVersionContext.setDownloadedZipFile(null);
        AppZip.deleteZip(upgradeVersionContext.getDownloadedZipPath());
    }

    //helper function to compute timeoutSeconds
    public static Integer timeoutGenerator(Integer timeout){
        // A null timeout defaults to 10 minutes, and the result is in seconds: 5 gives 300 and
        // null gives 600.
        Integer opt= Optional.ofNullable(timeout).orElse(10);
        return opt*60;
    }

    /**
     * Stores each service's computed next version under its name; a name repeated across lists
     * keeps the value from the last list processed.
     */
    private void addServiceListToServiceMap(List<ResourceZipMeta> svcsList, UpgradeVersionContext upgradeVersionContext) {
        Map<String, String> serviceUpgradeMap = upgradeVersionContext.getServiceUpgradeMap();
        svcsList.forEach((svcMeta) -> {
            String nextVersion = getNextVersion(svcMeta.getVersion(), upgradeVersionContext.getUpgradeType());
            serviceUpgradeMap.put(svcMeta.getName(), nextVersion);
        });
    }

    /**
     * Maps each service's current base folder to the one with its next version, e.g.
     * "Apps/_Integration/Foo/1.2" to "Apps/_Integration/Foo/1.3" for a minor upgrade.
     */
    private void addServiceListToPathUpgradeMap(List<ResourceZipMeta> svcsList, String folderPath, UpgradeVersionContext upgradeVersionContext) {
        Map<String, String> serviceUpgradeMap = upgradeVersionContext.getServiceUpgradeMap();
        Map<String, String> pathUpgradeMap = upgradeVersionContext.getResourcePathUpgradeMap();
        svcsList.forEach((svcMeta) -> {
            String nextVersion = serviceUpgradeMap.get(svcMeta.getName());
            pathUpgradeMap.put(
                    getServiceBaseFolder(upgradeVersionContext.getResourceType(), folderPath, svcMeta.getName(), svcMeta.getVersion()),
                    getServiceBaseFolder(upgradeVersionContext.getResourceType(), folderPath, svcMeta.getName(), nextVersion)
            );
        });
    }

    /**
     * split takes a regex, so the dot is escaped to match literally.
     */
    private static final String DOT_REGEX = "\\.";
}
