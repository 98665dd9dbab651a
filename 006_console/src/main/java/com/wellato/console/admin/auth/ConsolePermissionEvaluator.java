/*
 * Grants a permission when the configuration property named by the second argument equals the
 * third; for example, hasPermission(auth, "P", "true") passes only if property P is "true". The
 * targetId form is unsupported.
 */
package com.wellato.console.admin.auth;

import com.solvavo.middleware.utilities.ConfigUtility;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.access.PermissionEvaluator;
import org.springframework.security.core.Authentication;

public class ConsolePermissionEvaluator implements PermissionEvaluator {

    @Override
    public boolean hasPermission(Authentication authentication, Object sourceProperty,
            Object expectedValue) {

        String configuredValue = ConfigUtility.getProperty((String) sourceProperty);
        // Both arguments must be Strings, and null-safe equality makes a null expected value match
        // a null configured value.
        return StringUtils.equals((String) expectedValue, configuredValue);
    }

    @Override
    public boolean hasPermission(Authentication authentication, Serializable targetId,
            String targetType, Object permission) {
        throw new UnsupportedOperationException();
    }

}
