package com.solvavo.middleware.timer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

import org.apache.commons.io.FileUtils;

/**
 * File helpers of the timers that load published content.
 */
public final class TimerUtils {

    private TimerUtils() {
    }

    /**
     * Writes the blob's content to the file of that name in the folder, making the folder when
     * needed and replacing a file already there.
     */
    public static void copyBlobToFile(final Blob blob, final String folder, final String fileName)
            throws SQLException, IOException {
        try (InputStream content = blob.getBinaryStream()) {
            FileUtils.copyInputStreamToFile(content, new File(folder, fileName));
        }
    }
}
