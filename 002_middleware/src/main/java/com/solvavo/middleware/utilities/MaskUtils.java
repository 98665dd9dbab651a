package com.solvavo.middleware.utilities;

import com.wellato.mobilefabric.fendenor.Logger;

import java.util.regex.Pattern;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Logging that hides secret values: passwords, tokens, secrets, keys and credentials.
 */
public final class MaskUtils {

    private static final Logger LOGGER = Logger.getLogger(MaskUtils.class);

    private static final String MASK = "*****";

    private static final String SECRET_WORDS = "password|passwd|pwd|secret|token|authorization|apikey|api_key|credential";

    /** A name that holds one of the secret words. */
    private static final Pattern SECRET_NAME = Pattern.compile("(?i).*(" + SECRET_WORDS + ").*");

    /**
     * A {@code name=value}, {@code name: value} or {@code "name":"value"} pair whose name holds
     * one of the secret words. Group 1 is everything up to the value.
     */
    private static final Pattern SECRET_PAIR = Pattern
            .compile("(?i)([\\w.-]*(?:" + SECRET_WORDS + ")[\\w.-]*\"?\\s*[=:]\\s*\"?)[^\\s\",;&}]+");

    private MaskUtils() {
    }

    /**
     * Logs the message and the stack trace of the cause at error level, with secret values
     * masked in both.
     */
    public static void maskTrace(final String message, final Throwable cause, final Logger logger) {
        logger.E().errorLog(Logger.T, mask(message + System.lineSeparator() + ExceptionUtils.getStackTrace(cause)));
    }

    /**
     * Logs {@code message key=value} at debug level, masking the value when the key names a
     * secret.
     */
    public static void logDebugWithMasking(final String message, final String key, final String value) {
        LOGGER.D().debugLog(Logger.T, "{} {}={}", message, key,
                key != null && SECRET_NAME.matcher(key).matches() ? MASK : value);
    }

    private static String mask(final String text) {
        return SECRET_PAIR.matcher(text).replaceAll("$1" + MASK);
    }
}
