/*
 * Removes lockConfig.json files from an app zip and refreshes the eTags in its package meta.
 * Subclasses supply the service meta list, a list that collects found paths, and the service type.
 * populatePathsOfLockConfigs should run first: it fills that list with "name/version" paths whose
 * lockConfig.json exists in the zip. deleteLockConfigAndUpdateETag then deletes those files and
 * gives each matching service a new random eTag before writing the meta list back.
 */
package com.wellato.console.tools.lockconfig;

import com.wellato.console.tools.util.FileHelper;
import com.wellato.sd.entity.meta.PackageZipMeta;
import com.wellato.sd.entity.meta.ResourceZipMeta;
import com.wellato.zipimport.util.ZipFolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * The Abstract class defines the methods, properties required for various service types.
 * Any service specific behaviour should be overridden in the respective service types' handlers
 */
public abstract class BaseUnlockConfigHandler {
    abstract void setServicesMeta(PackageZipMeta packageZipMeta,
                                  ArrayList<ResourceZipMeta> pathsOfLockConfigs);

    abstract List<ResourceZipMeta> getServicesMeta(PackageZipMeta packageZipMeta);

    abstract List<String> getPathsOfLockConfigs();

    abstract String getServiceType();

    public void populatePathsOfLockConfigs(PackageZipMeta packageZipMeta,
                                           String zipPath) throws IOException {
        List<ResourceZipMeta> services = getServicesMeta(packageZipMeta);
        List<String> servicePaths = new ArrayList<>();
        for (ResourceZipMeta resourceZipMeta : services) {
            String resourceBasePath = ZipFolder.joinPath(
                    resourceZipMeta.getName(),
                    resourceZipMeta.getVersion()
            );

            servicePaths.add(resourceBasePath);
        }

        // Keep only the services whose lockConfig.json exists in the zip
        List<Boolean> booleanList =
                FileHelper.checkIfFilesExistInZip(
                        zipPath, getFullLockConfigPaths(servicePaths));
        // The index of each true flag picks the service path at that index, so this relies on the
        // existence flags coming back in the same order as the paths sent; for paths [A/1.0,
        // B/2.0] and flags [false, true] only B/2.0 is kept.
        List<String> validLockConfigPaths =
                IntStream.range(0, booleanList.size())
                        .filter(booleanList::get)
                        .mapToObj(i -> servicePaths.get(i))
                        .collect(Collectors.toList());

        getPathsOfLockConfigs().addAll(validLockConfigPaths);
    }

    public String getServiceFolderName() {
        if (getServiceType().equals("objectServices")) {
            return "_ObjectServices";
        }
        return null;
    }

    /**
     * For an object service, "Orders/1.0" becomes
     * "Apps/_ObjectServices/Orders/1.0/lockConfig.json".
     */
    public String getLockConfigPathRelativeToZip(String resourceBasePath) {
        return "Apps/" + getServiceFolderName()
                + "/" + resourceBasePath
                + "/lockConfig.json";
    }

    public void deleteLockConfigAndUpdateETag(PackageZipMeta packageZipMeta,
                                              String zipPath) throws IOException {
        FileHelper.deleteFilesInZip(
                zipPath, getFullLockConfigPaths(getPathsOfLockConfigs()));

        List<ResourceZipMeta> servicesMeta = getServicesMeta(packageZipMeta);
        for (ResourceZipMeta serviceMeta : servicesMeta) {
            // Services are matched by name and version joined with "/", so only services whose
            // lockConfig.json was found get a new eTag.
            if (getPathsOfLockConfigs().contains(
                    serviceMeta.getName()
                            + "/" + serviceMeta.getVersion())) {
                serviceMeta.setEtag(UUID.randomUUID().toString());
            }
        }

        // The cast only succeeds when the subclass's getServicesMeta returns an ArrayList.
        setServicesMeta(packageZipMeta, (ArrayList<ResourceZipMeta>) servicesMeta);
    }

    private List<String> getFullLockConfigPaths(List<String> paths) {
        return paths.stream()
                .map(path -> getLockConfigPathRelativeToZip(path))
                .collect(Collectors.toList());
    }
}
