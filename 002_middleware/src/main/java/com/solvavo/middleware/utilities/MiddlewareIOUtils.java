package com.solvavo.middleware.utilities;

import com.wellato.mobilefabric.zip.ZipHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

/**
 * File and stream helpers.
 */
public final class MiddlewareIOUtils {

    private MiddlewareIOUtils() {
    }

    /**
     * Checks a name that is joined onto a folder path: it must not be blank, hold a path
     * separator or climb with "..".
     */
    public static boolean isFilePathValid(final String name) {
        return StringUtils.isNotBlank(name) && !name.contains("..") && !name.contains("/") && !name.contains("\\");
    }

    /**
     * Reads the first line of the stream and closes it.
     *
     * @return the first line, or null for an empty stream
     */
    public static String readFirstLine(final InputStream in) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            return reader.readLine();
        }
    }

    /**
     * Creates the folder and its parents if it does not exist yet.
     */
    public static void makeDirIfNotExist(final String folder) {
        final File dir = new File(folder);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    /**
     * Extracts the zip archive into the folder.
     */
    public static void extractZip(final InputStream zipContent, final String folder) throws IOException {
        ZipHelper.unzipFile(zipContent, folder);
    }
}
