/*
 * Looks up localized console messages from the "consolemessages" resource bundle and fills in any
 * parameters with MessageFormat.
 */
package com.wellato.console.utilities;

import com.wellato.mobilefabric.fendenor.Logger;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.springframework.context.i18n.LocaleContextHolder;

public final class ConsoleMessages {

    private static final Logger LOGGER = Logger.getLogger(ConsoleMessages.class);
    private static final ResourceBundle RESOURCE;

    static {
    	// Loaded once, when the class is initialized, using the locale of the thread that triggers
    	// it. Later locale changes have no effect.
    	RESOURCE = ResourceBundle.getBundle("consolemessages", LocaleContextHolder.getLocale());
    }

    
    /**
     * The key is trimmed before lookup. A null or missing key returns null, and a missing key is
     * logged. Parameters are applied only to a found message, so "Item {0}" with "x" becomes "Item
     * x".
     */
    public static String getMessage(final String key, final Object... params) {
        String message = null;
        try {
            message = key == null ? null : RESOURCE.getString(key.trim());
        } catch (final MissingResourceException mre) {
            LOGGER.E().errorLog(Logger.T, "Error while loading Console Messages", mre);
        }
        if (message != null && params != null && params.length > 0) {
            message = MessageFormat.format(message, params);
        }
        return message;
    }



    private ConsoleMessages() {
        super();
    }
 

}
