package com.wellato.mobilefabric.cloudlogs;

import java.util.Objects;

/**
 * A log file of an instance on S3: its name within the instance's log folder, its size in bytes
 * and when it was written. Two beans are equal when they name the same file written at the same
 * time.
 */
public class LogFilesBean {

    private final String fileName;
    private final long size;
    private final String lastModified;

    public LogFilesBean(final String fileName, final long size, final String lastModified) {
        this.fileName = fileName;
        this.size = size;
        this.lastModified = lastModified;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }

    public String getLastModified() {
        return lastModified;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof LogFilesBean && fileName.equals(((LogFilesBean) other).fileName)
                && Objects.equals(lastModified, ((LogFilesBean) other).lastModified);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileName, lastModified);
    }
}
