package com.solvavo.middleware.registry.impl;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.registry.ModifiableAppCache;
import com.solvavo.middleware.registry.vo.Application;

import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Reads published service definitions into the registry model and loads them into app caches.
 */
public final class ApplicationHelper {

    private static volatile JAXBContext context;

    private ApplicationHelper() {
    }

    /**
     * Reads a service-definition XML document.
     */
    public static Application buildApplication(final InputStream serviceDefinition) throws JAXBException {
        return (Application) getContext().createUnmarshaller().unmarshal(serviceDefinition);
    }

    /**
     * @return the app id (the application's name) and its API version
     */
    public static AppVersion getAppVersionFromApplication(final Application application) {
        return new AppVersion(application.getName(), application.getApiVersion());
    }

    /**
     * Loads the application into the cache under the app version.
     *
     * @param envGuid the environment the app is published to
     * @return the loaded metadata
     */
    public static ApplicationMetadata prepareAppMetadata(final Application application,
            final ModifiableAppCache appCache, final AppVersion appVersion, final String envGuid) {
        final ApplicationMetadata appMetadata = new ApplicationMetadata(application, appVersion, appCache);
        appCache.putAppMetadata(appVersion, appMetadata);
        return appMetadata;
    }

    private static JAXBContext getContext() throws JAXBException {
        if (context == null) {
            synchronized (ApplicationHelper.class) {
                if (context == null) {
                    context = JAXBContext.newInstance(Application.class);
                }
            }
        }
        return context;
    }
}
