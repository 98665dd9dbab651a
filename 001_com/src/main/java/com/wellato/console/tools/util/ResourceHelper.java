/*
 * Reports the version of the running tool by finding its own manifest among all manifests on the
 * class path. getSelfManifestLocation builds the expected manifest path from this class's code
 * source. getSelfManifestResourceStream matches each manifest URL against that path, and
 * getVersion parses the matched stream as properties. An exception along the way, including no
 * match, makes getVersion log the error and return "Unknown".
 */
package com.wellato.console.tools.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResourceHelper {
    public static final String MANIFEST_LOCATION = "META-INF/MANIFEST.MF"; //$NON-NLS-1$
    /**
     * Manifest lines have the form "Name: value", which Properties also parses because ':' is a
     * key separator, so this key is looked up exactly as written.
     */
    private static final String IMPLEMENTATION_VERSION = "ImplementationVersion"; //$NON-NLS-1$
    private final static Log LOG = LogFactory.getLog(ResourceHelper.class);

    public String getVersion() {
        try {
            final Properties prop = new Properties();
            try (final InputStream manifestStream = getSelfManifestResourceStream()) {
                prop.load(manifestStream);
            }
            return prop.getProperty(IMPLEMENTATION_VERSION);
        } catch (final Exception e) {
            LOG.error("Unable to read manifest file.", e); //$NON-NLS-1$
            return "Unknown";
        }
    }

    /**
     * Returns null when no manifest URL contains the expected path. getVersion then fails in
     * Properties.load and reports "Unknown".
     */
    public InputStream getSelfManifestResourceStream() throws IOException {
        final Enumeration<URL> manifestResources = getAllManifestResourcesInCurrentClassPath();
        while (manifestResources.hasMoreElements()) {
            final URL url = manifestResources.nextElement();
            if (url.getPath().contains(getSelfManifestLocation())) {
                return url.openStream();
            }
        }

        return null;
    }

    private Enumeration<URL> getAllManifestResourcesInCurrentClassPath() throws IOException {
        return getClass().getClassLoader().getResources(MANIFEST_LOCATION);
    }

    private String getSelfManifestLocation() {
        final URL mfcliClassPath = getClass().getProtectionDomain().getCodeSource().getLocation();
        // The part before the first "!" is kept. Example: a location path "/a/tool.jar" gives
        // "/a/tool.jar!/META-INF/MANIFEST.MF", which is contained in the path of the jar URL for
        // that jar's manifest.
        final String oneJarClassPath = mfcliClassPath.getPath().split("!")[0];
        return oneJarClassPath + "!/" + MANIFEST_LOCATION; //$NON-NLS-1$
    }
}
