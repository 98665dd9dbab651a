/*
 * Packs files into temporary zip archives and unpacks archives into new directories, using
 * forward-slash entry names. zipDirectory and zipFiles both gather relative file names and hand
 * them to zipFilesCore. zipFilesCore writes each named file into a fresh temp zip and returns its
 * path; the caller owns that file and can remove it with deleteZip. unzipFile reads entries one at
 * a time through unzipFileEntry until the stream is exhausted. All members are static and the
 * class cannot be instantiated.
 */
package com.wellato.console.tools.util;

import com.wellato.console.tools.api.MobileFabricException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public final class AppZip {
    public static String zipDirectory(final String directoryName) throws IOException {
        final String    fullDirName;
        final List<String> fileList;

        // The absolute form is the prefix that gets stripped, so entry names are relative to the
        // directory itself.
        fullDirName = new File(directoryName).getAbsolutePath();

        fileList = new ArrayList<>();

        generateFileList(fullDirName, fileList, new File(directoryName));

        return zipFilesCore(directoryName, fileList);
    }

    public static String zipFiles(final String... inputFiles) throws IOException {
        final List<String> fileList;
        final File tempDir;

        fileList = new ArrayList<>();

        // Inputs are copied flat into a temp directory, so each becomes a top-level entry named by
        // its base name. Two inputs with the same base name produce a duplicate entry name, which
        // ZipOutputStream rejects.
        tempDir  = Files.createTempDirectory("mfcli-files").toFile();

        try {
            for (String inputFile : inputFiles) {
                FileUtils.copyFileToDirectory(new File(inputFile), tempDir);

                fileList.add(FilenameUtils.getName(inputFile));
            }

            return zipFilesCore(tempDir.getAbsolutePath(), fileList);
        } finally {
            // The copies are deleted after zipping whether or not zipping succeeded; the zip
            // itself stays in the temp area.
            FileUtils.deleteQuietly(tempDir);
        }
    }

    public static void unzipFile(final String zipFile,
                                 final String directoryName) throws MobileFabricException, IOException {
        final File folder;

        folder = new File(directoryName);

        // Refusing an existing directory means every extracted file is new and nothing is merged.
        if (folder.exists()) {
            throw new MobileFabricException("Directory " + directoryName + " already exists. Cannot unzip and overwrite.");
        }

        folder.mkdir();

        final ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            // Each call handles one entry; the loop stops when no entries are left.
            while (unzipFileEntry(directoryName, zis)) {
                // do nothing
            }
        } finally {
            try {
                zis.closeEntry();
            } finally {
                zis.close();
            }
        }
    }

    public static void deleteZip(final String fileName) throws IOException {
        Files.deleteIfExists(Paths.get(fileName));
    }

    /**
     * A temp file is created only to get a unique name and is then deleted, so the caller receives
     * a path that does not exist yet.
     */
    public static String getTempZipName() throws IOException {
        final File   zipFile;
        final String zipFileName;

        zipFile = File.createTempFile("mfcli-app", ".zip");

        zipFileName = zipFile.getPath();

        zipFile.delete();

        return zipFileName;
    }

    private static String zipFilesCore(final String directoryName, final List<String> fileList) throws IOException {
        final File zipFile;

        zipFile = File.createTempFile("mfcli-app", ".zip");

        try (final ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String file : fileList) {
                zipFile(directoryName, file, zos);
            }
        }

        return zipFile.getPath();
    }

    private static void zipFile(final String directoryName, final String file, final ZipOutputStream zos) throws IOException {
        zos.putNextEntry(new ZipEntry(file.replace('\\', '/'))); // NOTE: zip files are Unix archives - using unix separator

        try (final FileInputStream in = new FileInputStream(directoryName + File.separator + file)) {
            IOUtils.copyLarge(in, zos);
        } finally {
            zos.closeEntry();
        }
    }

    private static boolean unzipFileEntry(final String directoryName,
                                          final ZipInputStream zis) throws IOException {
        final ZipEntry ze;
        final File     newFile;
        final String   fileName;

        ze = zis.getNextEntry();
        if (ze == null) {
            return false;
        }

        // Directory entries are skipped; folders are created from each file's parent path instead.
        if (ze.isDirectory()) {
            return true;
        }

        fileName = ze.getName();

        newFile = new File(directoryName + File.separator + fileName);

        // reject entries that would be written outside the target directory
        if (!newFile.getCanonicalPath().startsWith(new File(directoryName).getCanonicalPath() + File.separator)) {
            throw new IOException("Zip entry is outside of the target directory: " + fileName);
        }

        // Creates any missing parent folders, e.g. "a/b" for entry "a/b/c.json".
        new File(newFile.getParent()).mkdirs();

        try (FileOutputStream fos = new FileOutputStream(newFile)) {
            IOUtils.copyLarge(zis, fos);
        } finally {
            zis.closeEntry();
        }

        return true;
    }

    private AppZip() {
    }

    /**
     * Depth-first walk that adds every regular file below node; anything that is neither a file
     * nor a directory is ignored.
     */
    private static void generateFileList(final String rootDir, final List<String> fileList, final File node) {
        if (node.isFile()) {
            fileList.add(generateZipEntry(rootDir, node.getAbsoluteFile().toString()));
        } else if(node.isDirectory()) {
            final String[] subNote;

            subNote = node.list();

            for(String filename : subNote){
                generateFileList(rootDir, fileList, new File(node, filename));
            }
        }
    }

    /**
     * Strips the root plus one separator: root "/tmp/app" and file "/tmp/app/a/b.json" give
     * "a/b.json".
     */
    private static String generateZipEntry(final String rootDir, final String file){
        return file.substring(rootDir.length() + 1, file.length());
    }
}
