package com.solvavo.middleware.classloader;

import com.wellato.mobilefabric.fendenor.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Stands in for the middleware engine's class loader manager (not in this repository): the class
 * loader over the jars of a folder (one subfolder per module, such as the default module), made
 * anew by its refresher and dropped, with the jars, by clear.
 */
public class ClassLoaderManager {

    private static final Logger LOGGER = Logger.getLogger(ClassLoaderManager.class);

    private URLClassLoader classLoader;
    private String jarLocation;

    /**
     * Builds the class loader over the jars of a folder.
     */
    public class Refresher {

        private String location;

        public Refresher updateJarLocationTo(final String newLocation) {
            this.location = newLocation;
            return this;
        }

        public void build() throws IOException {
            final List<URL> jars = new ArrayList<>();
            for (File jar : FileUtils.listFiles(new File(location), new String[] { "jar" }, true)) {
                jars.add(jar.toURI().toURL());
            }
            synchronized (ClassLoaderManager.this) {
                closeClassLoader();
                classLoader = new URLClassLoader(jars.toArray(new URL[0]), ClassLoaderManager.class.getClassLoader());
                jarLocation = location;
            }
            LOGGER.D().debugLog(Logger.T, "Class loader over {} jars of {}", jars.size(), location);
        }
    }

    public Refresher getRefresher() {
        return new Refresher();
    }

    /**
     * Drops the class loader over the folder, if it is the current one, and deletes the folder.
     */
    public synchronized void clear(final String location) {
        if (location.equals(jarLocation)) {
            closeClassLoader();
            classLoader = null;
            jarLocation = null;
        }
        FileUtils.deleteQuietly(new File(location));
    }

    private void closeClassLoader() {
        if (classLoader != null) {
            try {
                classLoader.close();
            } catch (IOException e) {
                LOGGER.E().errorLog(Logger.T, "Closing the class loader over {} failed", jarLocation, e);
            }
        }
    }
}
