/*
 * Creates the output zip for the upgrade by copying every entry of the downloaded zip, renaming
 * entries whose path contains one of the old resource paths to the matching new path. handle
 * builds the file name from the app name and new version inside the directory held by the
 * context's output path, then clones into it. Only after that does it replace the output path with
 * the new zip file, so the later handlers that call editFileInZip write into this copy.
 */
package com.wellato.console.tools.upgradeAppVersion;

import com.wellato.console.tools.util.ConsoleLogger;
import com.wellato.console.tools.util.StringHelper;
import com.wellato.sd.constants.LockConfigConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ServiceFoldersHandler extends BaseServiceHandler {

    public ServiceFoldersHandler(UpgradeVersionContext upgradeVersionContext) {
        super(upgradeVersionContext);
    }

    @Override
    public void handle() {
        try {
            UpgradeVersionContext upgradeVersionContext = getUpgradeVersionContext();
            // Example: output directory "/out/" with name "Shop" and version "2.0" gives
            // "/out/Shop (2.0).zip"; the trailing separator is trimmed first so it is not doubled.
            String outputZipName = String
                    .format("%s (%s).zip", upgradeVersionContext.getName(), upgradeVersionContext.getNewVersion());
            String outputUpgradeZipPath = StringHelper
                    .trimTrailingCharacter(upgradeVersionContext.getOutputUpgradeZipPath(),
                            File.separator.charAt(0)) + File.separator + outputZipName;

            cloneUpgradeZipWithNewVersionFolders(outputUpgradeZipPath, upgradeVersionContext);
            // Set only after a successful clone; on failure the context keeps the directory.
            upgradeVersionContext.setOutputUpgradeZipPath(outputUpgradeZipPath);

        } catch (IOException e) {
            // Only IOException is wrapped here; other runtime exceptions from cloning propagate
            // unchanged.
            String message =
                    "Failed to open and edit folders in downloaded app zip for version upgrade. Reason : \n"
                            + e.getMessage();
            throw new RuntimeException(message);
        }
    }

    @Override
    protected void upgradeStatusMessage() {
        ConsoleLogger.log("Upgrading Services Version...");
    }

    private void cloneUpgradeZipWithNewVersionFolders(final String newZipPath,
            final UpgradeVersionContext upgradeVersionContext) throws IOException {
        ZipFile oldZip = upgradeVersionContext.getDownloadedZipFile();
        Map<String, String> resourcePathUpgradeMap = upgradeVersionContext.getResourcePathUpgradeMap();
        // Entries are written in the order the source zip lists them.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(newZipPath))) {
            final Enumeration<? extends ZipEntry> entries = oldZip.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                final ZipEntry clonedEntry = getUpdatedZipEntryIfMatches(resourcePathUpgradeMap, entry);
                zos.putNextEntry(clonedEntry);
                try (final InputStream appZipInput = oldZip.getInputStream(entry)) {
                    // Directory entries get a header but no data.
                    if (!entry.isDirectory()) {
                        int bytesRead;
                        while ((bytesRead = appZipInput.read(LockConfigConstants.BUFFER)) != -1) {
                            zos.write(LockConfigConstants.BUFFER, 0, bytesRead);
                        }
                    }
                }
                zos.closeEntry();
            }
        } catch (IOException e) {
            // The try-with-resources stream is already closed here, so the partly written file can
            // be deleted before rethrowing.
            new File(newZipPath).delete();
            throw e;
        }
    }

    private ZipEntry getUpdatedZipEntryIfMatches(Map<String, String> resourcePathUpgradeMap, ZipEntry entry) {
        final Set<String> basePaths = resourcePathUpgradeMap.keySet();
        ZipEntry clonedEntry = entry;
        // The first key found anywhere in the entry name wins; with several matching keys the
        // choice follows the key set's iteration order.
        Optional<String> opBasePath = basePaths.stream()
                .filter(entry.getName()::contains)
                .findFirst();
        if (opBasePath.isPresent()) {
            // replace changes every occurrence of the key: with "Orders/1.0" mapped to
            // "Orders/2.0", "Apps/_ObjectServices/Orders/1.0/Item/Meta.json" becomes
            // "Apps/_ObjectServices/Orders/2.0/Item/Meta.json". Entries with no match keep the
            // original ZipEntry.
            String newEntryName = entry.getName()
                    .replace(opBasePath.get(), resourcePathUpgradeMap.get(opBasePath.get()));
            clonedEntry = getUpgradeVersionHelper()
                    .cloneZipEntry(entry, newEntryName);
        }
        return clonedEntry;
    }
}
