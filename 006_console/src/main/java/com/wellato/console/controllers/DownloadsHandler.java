/*
 * Serves the web application's library jars as one zip download, and reads a dependency list into
 * JarData entries. doDownload finds the lib directory through the session's servlet context and
 * picks the files whose names start with the requested name. It then sets zip response headers and
 * streams each file into the archive through copyFileToZip. getDependencyJars parses
 * colon-separated lines from a text file under the classes directory and returns whatever it
 * managed to read. The two path constants are the only shared data, and nothing is kept between
 * calls.
 */
package com.wellato.console.controllers;

import com.wellato.console.admin.ui.bean.JarData;
import com.wellato.mobilefabric.fendenor.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.stereotype.Component;

@Component
public class DownloadsHandler {
    private static final Logger LOGGER = Logger.getLogger(DownloadsHandler.class);

    static final String WEB_INF_LIB_PATH = "/WEB-INF/lib/";
    static final String DEPENDENCY_FILE_PATH = "/WEB-INF/classes/dependencies.txt";

    public void doDownload(HttpServletRequest request, HttpServletResponse response, String jarName) throws IOException {
        LOGGER.D().debugLog(Logger.T, "Inside doDownload().");

        try {
            String libDirPath = request.getSession().getServletContext()
                    .getRealPath(WEB_INF_LIB_PATH);
            // This is a prefix match, so a name like "middleware" also picks up
            // "middleware-api-1.0.jar". If the directory cannot be listed the result is null, and
            // the check below then throws into the 500 branch.
            File[] downloadFiles = new File(libDirPath).listFiles((dir, name) -> name.startsWith(jarName));

            LOGGER.D().debugLog(Logger.T, "List of middleware jars : {}", Arrays.toString(downloadFiles));
            if (downloadFiles == null) {
                throw new IOException("Cannot list directory " + libDirPath);
            }

            // Headers are set before the output stream is opened, because they cannot change once
            // body bytes are written; jarName "middleware" gives the attachment name
            // "middleware.zip".
            response.setContentType("application/zip");
            String headerKey = "Content-Disposition";
            String headerValue = "attachment;filename=" + jarName + ".zip";
            response.setHeader(headerKey, headerValue);

            // Closing the ZipOutputStream writes the archive's central directory and also closes
            // the response stream.
            try (ZipOutputStream zipOutputStream = new ZipOutputStream(response.getOutputStream())) {
                // copyFileToZip catches its own IOException, so an unreadable file is logged and
                // the remaining files still go into the archive.
                Arrays.stream(downloadFiles).forEach(file -> copyFileToZip(file, zipOutputStream));
            }

        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Unknown exception while downloading jar", e);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Requested jar file not found");
        }
    }

    public List<JarData> getDependencyJars(HttpServletRequest request) {
        LOGGER.D().debugLog(Logger.T, "Getting list of dependency jars");
        List<JarData> dependencyJars = new ArrayList<>();
        // A line needs at least four colon-separated parts: "a:b:c" is skipped, while
        // "a:b:jar:1.0" gives a JarData built from "a", "b" and "1.0", which are the first, second
        // and last parts.
        int minPartsInDependencyList = 3;

        try {
            String dependencyFilePath = request.getSession().getServletContext()
                    .getRealPath(DEPENDENCY_FILE_PATH);
            List<String> lines = FileUtils.readLines(new File(dependencyFilePath), StandardCharsets.UTF_8);
            for (String line : lines) {
                String[] dependency = line.split(":");
                if (dependency.length > minPartsInDependencyList) {
                    dependencyJars
                            .add(new JarData(dependency[0].trim(), dependency[1].trim(),
                                    dependency[dependency.length - 1].trim()));
                }
            }
            // The first entry whose jar name equals "middleware-api", ignoring case, is inserted
            // at index 0 of the returned list.
            JarData middlewareApi = dependencyJars.stream()
                    .filter(jd -> "middleware-api".equalsIgnoreCase(jd.getJarName()))
                    .findFirst()
                    .orElse(null);

            dependencyJars.add(0, middlewareApi);

        } catch (Exception e) {
            // A missing or unreadable dependency file ends up here, and the entries parsed so far,
            // possibly none, are returned.
            LOGGER.E().errorLog(Logger.T, "Error occurred while getting list of jars", e);
        }

        return dependencyJars;
    }

    /**
     * Each entry is named by the file's bare name without a directory, so the archive is flat;
     * errors are logged per file and not rethrown.
     */
    private void copyFileToZip(File file, ZipOutputStream zipOutputStream) {
        try (InputStream inputStream = new FileInputStream(file)) {
            zipOutputStream.putNextEntry(new ZipEntry(file.getName()));
            IOUtils.copy(inputStream, zipOutputStream);
            zipOutputStream.closeEntry();
        } catch (IOException e) {
            LOGGER.E().errorLog(Logger.T, "Error while copying the file : [{}]", file.getName());
            LOGGER.E().errorLog(Logger.T, "{}", e);
        }
    }
}
