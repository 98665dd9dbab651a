package com.wellato.mobilefabric.cloudlogs;

import java.io.InputStream;

/**
 * A file read from S3: its content, to be closed by the reader, its content type and length.
 */
public class S3File {

    private final InputStream content;
    private final String contentType;
    private final int contentLength;

    public S3File(final InputStream content, final String contentType, final int contentLength) {
        this.content = content;
        this.contentType = contentType;
        this.contentLength = contentLength;
    }

    public InputStream getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    public int getContentLength() {
        return contentLength;
    }
}
