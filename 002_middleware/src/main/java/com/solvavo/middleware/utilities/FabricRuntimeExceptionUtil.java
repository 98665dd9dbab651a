package com.solvavo.middleware.utilities;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.exceptions.Opstatus;

/**
 * Raises opstatus failures as unchecked exceptions.
 */
public final class FabricRuntimeExceptionUtil {

    private FabricRuntimeExceptionUtil() {
    }

    /**
     * Throws a {@link MobileFabricRuntimeException} with the opstatus message formatted from the
     * params and the opstatus code as its error code. No HTTP status is set.
     *
     * @param opstatus the failure
     * @param cause the cause, may be null
     * @param params the message params
     */
    public static void throwFabricRuntimeException(final Opstatus opstatus, final Throwable cause,
            final Object... params) {
        throw new MobileFabricRuntimeException(opstatus.getMessage(params), opstatus.getCodeAsString(),
                MiddlewareException.UNSET_HTTP_STATUS_CODE, cause);
    }
}
