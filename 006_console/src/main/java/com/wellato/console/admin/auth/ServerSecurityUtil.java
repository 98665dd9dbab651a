/*
 * Performs a programmatic username/password login through a statically held ProviderManager and,
 * on success, stores the result in the current SecurityContext. The manager is read and replaced
 * through static accessors, so it must be set before login is called.
 */
package com.wellato.console.admin.auth;

import com.wellato.mobilefabric.fendenor.Logger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

/**
 * Utility class for authentication.
 * 
 * 
 */
@Component
public final class ServerSecurityUtil {

    private static final Logger LOGGER = Logger.getLogger(ServerSecurityUtil.class);

    @Autowired
    private static ProviderManager authenticationManager;

    public static boolean login(String username, String password) {
        UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken(
                    username, password);
        Authentication authentication;
        try {
            authentication = authenticationManager.authenticate(token);
            // A manager may return an unauthenticated result instead of throwing; that case is
            // rejected without touching the security context.
            if (!authentication.isAuthenticated()) {
                return false;
            }
            // SecurityContextHolder scopes the context to the calling thread by default, so only
            // that thread sees this login.
            SecurityContextHolder.getContext().setAuthentication(authentication);
            return true;
        } catch (AuthenticationException e) {
            // Authentication failures are logged and reported as false; other runtime exceptions
            // are not caught and reach the caller.
            LOGGER.E().errorLog(Logger.T,"Authentication failed for the user: {}",username);
            LOGGER.E().errorLog(Logger.T,"{}",e);
        }
        return false;
    }

    /**
     * @return the authenticationManager
     */
    public static ProviderManager getAuthenticationManager() {
        return authenticationManager;
    }

    /**
     * @param authenticationManager
     *        the authenticationManager to set
     */
    public static void setAuthenticationManager(ProviderManager authenticationManager) {
        ServerSecurityUtil.authenticationManager = authenticationManager;
    }

    private ServerSecurityUtil() {

    }
}
