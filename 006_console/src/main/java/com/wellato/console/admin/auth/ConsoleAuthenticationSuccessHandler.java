/*
 * Redirects after a successful login by role. Admins and multitenant users go to the page saved in
 * the session as pathinfo, or to the integration services page. Report viewers only reach report
 * pages, and everyone else goes to the access-denied page. Session attributes for the user are
 * written only for the allowed roles.
 */
package com.wellato.console.admin.auth;

import com.wellato.console.admin.util.SessionUtils;

import java.io.IOException;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;

/**
 * A "strategy" for dealing with a redirect after successful authentication. The
 * implementation makes decision about the target URL based on the information
 * provided in the Authentication.
 */
public class ConsoleAuthenticationSuccessHandler
    implements AuthenticationSuccessHandler {

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request,
            HttpServletResponse response, Authentication auth)
                    throws IOException, ServletException {

        Set<String> roles = AuthorityUtils.authorityListToSet(auth.getAuthorities());
        HttpSession session = request.getSession();
        String pathInfo = getPathInfo(session);
        String redirectedPath = "/accessdenied.jsp";

        if (roles.contains("ROLE_ADMIN")
                || roles.contains("ROLE_MULTITENANT_USER")) {
            setUserRolesAttributes(session, roles, auth.getName());
            // For example, a saved pathinfo of "/apps/x.html" gives "/console/apps/x.html", and no
            // saved path gives the default page.
            redirectedPath = pathInfo.isEmpty() ? "/console/apps/integrationservices.html" : "/console" + pathInfo;
        } else if (roles.contains("ROLE_REPORT_VIEWER")) {
            setUserRolesAttributes(session, roles, auth.getName());
            // A saved path outside /reports/, such as "/apps/x.html", is ignored here, so a report
            // viewer lands on a report page either way.
            redirectedPath = pathInfo.contains("/reports/") ? "/console" + pathInfo : "/console/reports/basicreports.html";
        }

        response.sendRedirect(request.getContextPath() + redirectedPath);
    }

    private void setUserRolesAttributes(HttpSession session, Set<String> roles,
            String userName) {
        session.setAttribute("userName", userName);
        session.setAttribute("userRoles", roles);
        // The console's writes must carry this token (CsrfTokenValidatorFilter), as after the
        // OAuth sign-in.
        SessionUtils.setCsrfTokenToSession(session);
    }

    private String getPathInfo(HttpSession session) {
        Object pathInfo = session.getAttribute("pathinfo");
        // A missing attribute yields an empty string rather than null, so the isEmpty and contains
        // checks above need no null test.
        return pathInfo == null ? "" : pathInfo.toString().trim();
    }

}
