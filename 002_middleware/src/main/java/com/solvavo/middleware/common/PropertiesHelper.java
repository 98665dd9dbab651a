package com.solvavo.middleware.common;

import com.wellato.mobilefabric.fendenor.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * Simple helper for loading java.util.Properties from various sources.
 */
public final class PropertiesHelper {

    /**
     * The logger.
     */
    private static final Logger LOGGER = Logger.getLogger(PropertiesHelper.class);

    /**
     * Loads properties from given file.
     * 
     * @param propertyFile
     *            the name of the file containing properties.
     * @return the properties.
     */
    public static Properties loadQuietlyFromFile(final String propertyFile) {
        // A missing file gives empty Properties, the same as the File overload.
        return loadQuietlyFromFile(new File(propertyFile));
    }

    /**
     * Loads properties from given file.
     * 
     * @param propertyFile
     *            the file containing properties.
     * @return the properties.
     */
    public static Properties loadQuietlyFromFile(final File propertyFile) {
        // FileInputStream also throws FileNotFoundException for a directory or an unreadable file.
        // Those cases likewise give empty Properties and are logged only at debug level.
        try {
            return loadQuietlyAndCloseStream(new FileInputStream(propertyFile));
        } catch (FileNotFoundException e) {
            LOGGER.D().debugLog(Logger.T, "Properties file {} not found", new Object[]{propertyFile});
            LOGGER.D().debugLog(Logger.T, "{}", e);
            return new Properties();
        }
    }

    /**
     * Loads properties from given resource.
     * 
     * @param clazz
     *            the class to refer the properties file.
     * @param resourceName
     *            path of the resource containing properties.
     * @return the properties.
     */
    public static Properties loadQuietlyFromResource(final Class<?> clazz,
            final String resourceName) {
        // Class.getResourceAsStream returns null for a missing resource, and loadQuietly turns
        // that into empty Properties. A name without a leading '/' resolves against clazz's
        // package.
        return loadQuietlyAndCloseStream(clazz.getResourceAsStream(resourceName));
    }

    /**
     * Loads properties from given InputStream and closes it.
     * 
     * @param in
     *            the input stream for properties.
     * @return the properties.
     */
    public static Properties loadQuietlyAndCloseStream(final InputStream in) {
        try {
            return loadQuietly(in);
        } finally {
            // The close runs in finally, so the stream is released whether loading returns or
            // throws. Errors on close are not reported.
            IOUtils.closeQuietly(in, null);
        }
    }

    /**
     * Loads properties from given InputStream and does not close the input stream.
     * 
     * @param in
     *            the input stream for properties.
     * @return the properties.
     */
    public static Properties loadQuietly(final InputStream in) {
        final var props = new Properties();
        // a missing resource yields a null stream
        if (in == null) {
            return props;
        }
        try {
            props.load(in);
        } catch (IOException e) {
            LOGGER.E().errorLog(Logger.T, "Failed to load properties", e);
        }
        return props;
    }

    /**
     * Private constructor.
     */
    private PropertiesHelper() {
    }
}
