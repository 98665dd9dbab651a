package com.solvavo.middleware.common;

import java.util.Properties;

/**
 * The middleware message texts: the error message pattern of each opstatus, keyed by the
 * opstatus constant name, from the {@value #ERROR_MESSAGES_RESOURCE} resource.
 */
public final class MWProperties {

    private static final String ERROR_MESSAGES_RESOURCE = "error-messages.properties";

    private static final MWProperties INSTANCE = new MWProperties();

    private final Properties errorMessages = PropertiesHelper.loadQuietlyFromResource(MWProperties.class,
            ERROR_MESSAGES_RESOURCE);

    private MWProperties() {
    }

    public static MWProperties getInstance() {
        return INSTANCE;
    }

    /**
     * @param name the opstatus constant name
     * @return its message pattern, or null if the resource has none
     */
    public String getErrorMessage(final String name) {
        return errorMessages.getProperty(name);
    }
}
