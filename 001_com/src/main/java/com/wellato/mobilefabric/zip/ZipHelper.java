package com.wellato.mobilefabric.zip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips folders and unzips archives on the file system.
 */
public final class ZipHelper {

    private ZipHelper() {
    }

    /**
     * Extracts the archive into the given folder, creating it and any sub-folders as needed.
     *
     * @param zipContent the archive
     * @param toFolder the folder to extract into
     * @return the path of the folder holding the extracted files
     */
    public static String unzipFile(final InputStream zipContent, final String toFolder) throws IOException {
        final File folder = new File(toFolder);
        Files.createDirectories(folder.toPath());
        final ZipInputStream zipIn = new ZipInputStream(zipContent);
        final Path root = folder.toPath().toAbsolutePath().normalize();
        for (ZipEntry entry = zipIn.getNextEntry(); entry != null; entry = zipIn.getNextEntry()) {
            final Path target = root.resolve(entry.getName()).normalize();
            if (!target.startsWith(root)) {
                throw new IOException("Archive entry is outside the target folder: " + entry.getName());
            }
            if (entry.isDirectory()) {
                Files.createDirectories(target);
            } else {
                Files.createDirectories(target.getParent());
                Files.copy(zipIn, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return folder.getPath();
    }

    /**
     * Zips the files of the folder whose names end with the given extension (ignoring case).
     *
     * @return the archive bytes
     */
    public static ByteArrayOutputStream zip(final String folder, final String extension) throws IOException {
        final ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        final String suffix = extension.toLowerCase();
        writeZip(Paths.get(folder), file -> file.getFileName().toString().toLowerCase().endsWith(suffix), zipBytes);
        return zipBytes;
    }

    /**
     * Zips every file under the folder into the given zip file.
     */
    public static void zipFolderFiles(final String folder, final String zipFilePath) throws IOException {
        try (OutputStream out = Files.newOutputStream(Paths.get(zipFilePath))) {
            writeZip(Paths.get(folder), file -> true, out);
        }
    }

    private static void writeZip(final Path folder, final Predicate<Path> include, final OutputStream out)
            throws IOException {
        final List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            files = walk.filter(Files::isRegularFile).filter(include).sorted().collect(Collectors.toList());
        }
        final ZipOutputStream zipOut = new ZipOutputStream(out);
        for (final Path file : files) {
            zipOut.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace(File.separatorChar, '/')));
            Files.copy(file, zipOut);
            zipOut.closeEntry();
        }
        zipOut.finish();
    }
}
