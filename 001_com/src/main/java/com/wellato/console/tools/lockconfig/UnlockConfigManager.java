/*
 * Makes a copy of an app archive with its lock configuration removed. The constructor opens the
 * source zip. Then execute picks a new path, refuses to overwrite it, copies the source there,
 * registers the handlers, and lets them strip lock configs from the copy. It always closes the
 * source zip, so an instance serves one run only. If a step after the existence check fails, the
 * partial copy is deleted and the error is rethrown wrapped. The metadata is always read from the
 * untouched source zip. Only the copy is changed, ending with a rewritten Meta.json.
 */
package com.wellato.console.tools.lockconfig;

import com.fasterxml.jackson.databind.SerializationFeature;
import com.wellato.console.tools.util.ConsoleLogger;
import com.wellato.console.tools.util.FileHelper;
import com.wellato.sd.entity.meta.PackageZipMeta;
import com.wellato.sd.services.IZipReaderService;
import com.wellato.sd.services.ZipReaderService;
import com.wellato.zipimport.util.AppImportZip;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.apache.commons.lang3.StringUtils;

public class UnlockConfigManager {

    private String appPath;

    private String newAppPath;

    private ZipFile srcAppZip;

    private ZipReaderService zipReaderService;

    private List<BaseUnlockConfigHandler> handlers;

    /**
     * Null selects the default "_unlocked" suffix naming in generateNewAppPath.
     */
    private String unlockedAppName = null;

    public UnlockConfigManager(String appPath, String unlockedAppName) throws IOException {
        this.appPath = appPath;
        // Opening here means a missing or unreadable zip fails the constructor with IOException
        // before any output is created.
        this.srcAppZip = new ZipFile(appPath);
        this.handlers = new ArrayList<>();
        this.unlockedAppName = unlockedAppName;
    }

    public String getZipPath() {
        return appPath;
    }

    public String getNewAppPath() {
        return newAppPath;
    }

    /**
     * Created lazily and then reused for the life of the manager.
     */
    public IZipReaderService getZipReaderService() {
        if (zipReaderService == null) {
            zipReaderService = new ZipReaderService();
        }
        return zipReaderService;
    }

    /**
     * Without a name, "/apps/demo.zip" becomes "/apps/demo_unlocked.zip". With the name "x" it
     * becomes "/apps/x.zip", and "x.zip" in the current folder for "demo.zip".
     */
    public String generateNewAppPath() {
        // Only '/' is treated as a folder separator when a name is given; without one, the last
        // ".zip" is dropped, if present, and "_unlocked.zip" is appended.
        return unlockedAppName == null ? StringUtils.removeEnd(getZipPath(), ".zip") + "_unlocked.zip":
                getZipPath().substring(0,getZipPath().lastIndexOf("/") + 1) + unlockedAppName + ".zip";
    }

    public void initHandlers() {
        // Each call appends another handler, so calling this twice would run object-service
        // handling twice.
        handlers.add(new ObjectServiceUnlockConfigHandler());
    }

    public void execute() throws Exception {
        try {
            newAppPath = generateNewAppPath();
            // Checked before copying, so an existing file is never overwritten or deleted by the
            // cleanup below.
            FileHelper.verifyFileDoesNotExist(newAppPath);
            try {
                FileHelper.duplicateZipFile(newAppPath, srcAppZip);
                initHandlers();
                removeAllLockConfigs();
            } catch (Exception e) {
                // Removes the partial copy so that a rerun does not fail the existence check.
                new File(newAppPath).delete();
                throw new Exception(e);
            }
        } finally {
            srcAppZip.close();
        }
    }

    public void removeAllLockConfigs() throws Exception {
        // Metadata comes from the source zip, while every edit goes to the copy at the new path.
        AppImportZip srcAppImportZip = new AppImportZip(srcAppZip);
        PackageZipMeta packageZipMeta = getZipReaderService().getPackageZipMeta(srcAppImportZip);

        // Every handler gathers its paths in a first pass; deletions start only after all handlers
        // have gathered.
        for (BaseUnlockConfigHandler handler : handlers) {
            handler.populatePathsOfLockConfigs(packageZipMeta, getNewAppPath());
        }

        for (BaseUnlockConfigHandler handler : handlers) {
            handler.deleteLockConfigAndUpdateETag(packageZipMeta, getNewAppPath());
        }

        // The metadata object, as changed in memory by the handlers, is written with indentation
        // over Meta.json inside the new archive.
        String metaFilePath = srcAppImportZip.getZipMetaFolderPath() + "/Meta.json";
        String fileContent = LockConfigManager.getObjectMapper()
                .enable(SerializationFeature.INDENT_OUTPUT)
                .writeValueAsString(packageZipMeta);
        FileHelper.createOrEditAFileInZip(getNewAppPath(), metaFilePath, fileContent);
        ConsoleLogger.log("New App without lock configuration is saved to: " + getNewAppPath());
    }

}
