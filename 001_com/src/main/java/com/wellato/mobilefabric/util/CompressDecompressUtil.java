/*
 * GZIP-compresses and decompresses byte arrays entirely in memory. Null or empty input returns
 * null, and an IOException is logged and rethrown as MobileFabricRuntimeException.
 */
package com.wellato.mobilefabric.util;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;
import com.wellato.mobilefabric.fendenor.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

public final class CompressDecompressUtil {

    private static final Logger LOGGER = Logger.getLogger(CompressDecompressUtil.class);

    @SuppressWarnings("resource")
    public static byte[] compress(final byte[] dataToCompress) {
        byte[] compressedBytes = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        if (dataToCompress != null && dataToCompress.length > 0) {

            try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream)) {

                IOUtils.write(dataToCompress, gzipOutputStream);
                LOGGER.D().debugLog(Logger.T, "Compressed length: {}", byteArrayOutputStream.size());
                // finish writes the remaining deflated data and the GZIP trailer into the buffer.
                // toByteArray runs before the try block closes the stream, so without this call
                // the result would be incomplete.
                gzipOutputStream.finish();

                compressedBytes = byteArrayOutputStream.toByteArray();

            } catch (IOException e) {
                LOGGER.E().errorLog(Logger.T, "Error while compressing", e);
                throw new MobileFabricRuntimeException("Error while compressing object", e);
            }
        }
        return compressedBytes;
    }

    public static byte[] decompress(final byte[] bytesToDecompress) {
        byte[] result = null;
        @SuppressWarnings("resource")
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        if (bytesToDecompress != null && bytesToDecompress.length > 0) {
            // The GZIPInputStream constructor reads the header, so input that is not GZIP data
            // fails here with an IOException, which is wrapped the same way as read errors.
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytesToDecompress))) {
                LOGGER.D().debugLog(Logger.T, "Decompressed length: {}", baos.toByteArray().length);
                // Reads to the end of the stream, so the output size depends only on the
                // decompressed data.
                result = IOUtils.toByteArray(in);
            } catch (IOException e) {
                LOGGER.E().errorLog(Logger.T, "Error while decompressing", e);
                throw new MobileFabricRuntimeException("Error while decompressing", e);
            }
        }
        return result;
    }

    private CompressDecompressUtil() {
    }
}
