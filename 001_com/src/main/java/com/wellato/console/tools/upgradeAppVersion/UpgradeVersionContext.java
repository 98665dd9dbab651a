/*
 * Mutable state shared by all upgrade handlers: each handler receives the same instance and reads
 * or sets fields on it as it runs. It carries the downloaded zip in two forms, the maps from
 * service names to new versions and from old to new resource paths, and the app metadata listing
 * the services. It also holds the output path, which ServiceFoldersHandler changes from a
 * directory to the new zip file.
 */
package com.wellato.console.tools.upgradeAppVersion;

import com.wellato.sd.entity.meta.PackageZipMeta;
import com.wellato.sd.services.ZipReaderService;
import com.wellato.zipimport.util.ImportZip;

import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipFile;

public class UpgradeVersionContext {
    /**
     * Service name to its new version; a name missing from the map yields null in every handler
     * lookup.
     */
    private Map<String, String> serviceUpgradeMap;
    /**
     * Lists the object and orchestration services whose stored versions serve as the old versions
     * when reading.
     */
    private PackageZipMeta appServicesMeta;
    /**
     * Keys are matched as substrings of zip entry names and replaced by their values when the
     * output zip is cloned.
     */
    private Map<String, String> resourcePathUpgradeMap;
    /**
     * outputUpgradeZipPath starts as a directory and becomes the cloned zip file's path.
     */
    private String outputUpgradeZipPath, resourceType, newVersion, name;
    private ZipReaderService zipReaderService;
    /**
     * Raw zip used for cloning entries; downloadedAppZip is the form read through
     * ZipReaderService.
     */
    private ZipFile downloadedZipFile;
    private String downloadedZipPath;
    private String upgradeType;
    private ImportZip downloadedAppZip;

    public Map<String, String> getServiceUpgradeMap() {
        return serviceUpgradeMap;
    }

    public void setServiceUpgradeMap(Map<String, String> serviceUpgradeMap) {
        this.serviceUpgradeMap = serviceUpgradeMap;
    }

    public void setAppServicesMeta(PackageZipMeta appServicesMeta) {
        this.appServicesMeta = appServicesMeta;
    }

    public PackageZipMeta getAppServicesMeta() {
        return appServicesMeta;
    }

    public Map<String, String> getResourcePathUpgradeMap() {
        return resourcePathUpgradeMap;
    }

    public void setResourcePathUpgradeMap(Map<String, String> resourcePathUpgradeMap) {
        this.resourcePathUpgradeMap = resourcePathUpgradeMap;
    }

    public void setOutputUpgradeZipPath(String outputUpgradeZipPath) {
        this.outputUpgradeZipPath = outputUpgradeZipPath;
    }

    public String getOutputUpgradeZipPath() {
        return outputUpgradeZipPath;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ZipReaderService getZipReaderService() {
        // Creates a ZipReaderService on the first call when none was set and keeps it, so later
        // calls return the same one.
        zipReaderService = Optional.ofNullable(zipReaderService).orElse(new ZipReaderService());
        return zipReaderService;
    }

    public void setZipReaderService(ZipReaderService zipReaderService) {
        this.zipReaderService = zipReaderService;
    }

    public ZipFile getDownloadedZipFile() {
        return downloadedZipFile;
    }

    public void setDownloadedZipFile(ZipFile downloadedZipFile) {
        this.downloadedZipFile = downloadedZipFile;
    }

    public String getDownloadedZipPath() {
        return downloadedZipPath;
    }

    public void setDownloadedZipPath(String downloadedZipPath) {
        this.downloadedZipPath = downloadedZipPath;
    }

    public void setUpgradeType(String upgradeType) {
        this.upgradeType = upgradeType;
    }

    public String getUpgradeType() {
        return upgradeType;
    }

    public void setDownloadedAppZip(ImportZip downloadedAppZip) {
        this.downloadedAppZip = downloadedAppZip;
    }


    public ImportZip getDownloadedAppZip() {
        return downloadedAppZip;
    }
}
