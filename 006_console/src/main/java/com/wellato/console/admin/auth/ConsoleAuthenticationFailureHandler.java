/*
 * Rewrites login failures by their cause before the inherited handler picks the failure URL and
 * reports the error. Wrong credentials get a fixed incorrect-password message, and database
 * connection or SQL grammar errors become a generic contact-your-administrator service error.
 */
package com.wellato.console.admin.auth;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.ExceptionMappingAuthenticationFailureHandler;

public class ConsoleAuthenticationFailureHandler
    extends ExceptionMappingAuthenticationFailureHandler {

    @Override
    public void onAuthenticationFailure(HttpServletRequest request,
            HttpServletResponse response, AuthenticationException exception)
                    throws IOException, ServletException {
        // The mapped exception replaces the original, so the superclass's exception-to-URL mapping
        // is keyed on the new class, for example AuthenticationServiceException for a database
        // outage.
        exception = getMappedException(exception);
        super.onAuthenticationFailure(request, response, exception);
    }

    AuthenticationException getMappedException(
            AuthenticationException exception) {
        AuthenticationException mappedException = exception;
        String errorMsg="Unable to login, Please contact your Administrator.";
        // Only the cause is inspected: an exception with no cause, or with any other cause, is
        // passed on unchanged.
        if (exception.getCause() instanceof BadCredentialsException) {
            mappedException = new BadCredentialsException(
                    "UserId/Password entered is incorrect.");
        } else if (exception.getCause() instanceof CannotGetJdbcConnectionException) {
        
            mappedException = new AuthenticationServiceException(
                    errorMsg);
        } else if (exception.getCause() instanceof BadSqlGrammarException) {
            mappedException = new AuthenticationServiceException(
                    errorMsg);
        }
        
        return mappedException;
    } 
}
