/*
 * Checks that a MiddlewareException takes its opstatus code and message pattern from an Opstatus
 * constant and fills the pattern with the given arguments. It also checks that every constant has
 * a pattern with as many argument indexes as the constant declares.
 */
package com.solvavo.middleware.exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.text.MessageFormat;

import org.junit.jupiter.api.Test;

class MiddlewareExceptionTest {

    @Test
    void carriesOpstatusCodeAndFormattedMessage() {
        // 404 becomes the HTTP status, and the two trailing strings fill the message placeholders
        // in order.
        MiddlewareException exception = new MiddlewareException(new IllegalStateException("cause"), 404,
                Opstatus.CONNECTOR_VALUE_IN_SESSION_NOT_EXIST, "token", "s1");

        // The opstatus code 6001 comes from the constant, not from the constructor arguments.
        assertEquals(6001, exception.getOpstatusCode());
        assertEquals(404, exception.getHttpStatusCode());
        assertEquals("Value token does not exist in session s1.", exception.getMessage());
        // A constant with no placeholders gives its pattern text unchanged.
        assertEquals("The response is empty.", new MiddlewareException(Opstatus.MW_EMPTY_RESPONSE).getMessage());
    }

    /**
     * Every constant has a message in the resource with as many placeholders as it declares.
     */
    @Test
    void everyOpstatusHasMessageWithItsPlaceholders() {
        for (Opstatus opstatus : Opstatus.values()) {
            String pattern = opstatus.getMessage();
            assertNotNull(pattern, opstatus.name());
            // A negative declared count is taken as zero, and getFormatsByArgumentIndex returns
            // one entry per argument index up to the highest one used.
            assertEquals(Math.max(opstatus.getParamsInFormattedMessage(), 0),
                    new MessageFormat(pattern).getFormatsByArgumentIndex().length, opstatus.name());
        }
    }
}
