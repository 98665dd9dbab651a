/*
 * Keeps console sessions in a shared cache when sessions are distributed. Before the chain runs,
 * the session is filled from the cache entry named by the client's cache id, or a new id is issued
 * as a cookie. After the chain, the session content is written back to the cache and the container
 * session is invalidated. When sessions are not distributed, the filter only links the request and
 * response wrappers and passes the request through.
 */
package com.wellato.console.filters;

import com.wellato.console.admin.util.SessionUtils;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.cache.CacheUtils;
import com.solvavo.middleware.common.AbstractFilter;
import com.solvavo.middleware.common.AbstractResponseWrapper;
import com.solvavo.middleware.core.request.AbstractRequestWrapper;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

public class SessionManagementFilter extends AbstractFilter {

    private static final Logger LOGGER = Logger.getLogger(SessionManagementFilter.class);

    @Override
    protected void doFilterCore(HttpServletRequest request, HttpServletResponse response,
    	    FilterChain chain) throws Exception {
    	AbstractRequestWrapper requestWrapper = SessionUtils.getRequestWrapper(request);
    	AbstractResponseWrapper responseWrapper = SessionUtils.getResponseWrapper(response);
    	// The wrappers are linked both ways because createAndSetCacheIdToRequest reads the
    	// response from the request wrapper to add the cookie; the chain itself receives the
    	// original request and response.
    	responseWrapper.setRequest(requestWrapper);
    	requestWrapper.setResponse(responseWrapper);
    	
    	manageSessionWithCache(requestWrapper);  // Manage session using cache
		chain.doFilter(request, response);
		if(CacheUtils.isSesionDistributed()) {
		    SessionUtils.storeDataToCache(requestWrapper);  // Store session content to the cache.
			// Invalidating after the cache write means the next request rebuilds its session from
			// the cache rather than from local container state.
			if(request.getSession(false) != null) 
				request.getSession(false).invalidate();  // Refresh/delete client session
		} else {
			LOGGER.D().debugLog(Logger.T,"Non distributed session system.");
		}
	}
	private void manageSessionWithCache(AbstractRequestWrapper requestWrapper) {
		if(CacheUtils.isSesionDistributed()) {
			LOGGER.D().debugLog(Logger.T,"Managing session with cache as session is distibuted");
			addCacheDirectorToRequest(requestWrapper);
			String cacheIdFromClient = requestWrapper.getCacheIdFromClient("SERVERCONSOLECACHEID");
			LOGGER.D().debugLog(Logger.T, "Cache id received from client request.");
			if(StringUtils.isNotBlank(cacheIdFromClient)) {
				SessionUtils.populateSession(requestWrapper, cacheIdFromClient);
                // Re-establishes the Spring Security authentication for this thread from the user
                // name populated into the session.
                setSecurityContextToSession(requestWrapper.getSession());
			}
			else {
				createAndSetCacheIdToRequest(requestWrapper);
			}
		}
	}

    private void setSecurityContextToSession(HttpSession session) {
        // A missing userName attribute leaves the security context untouched. The three-argument
        // token is created as authenticated, with the user name as both principal and credentials
        // and one role chosen by tenancy mode.
        String userName = (String) session.getAttribute("userName");

        if (userName != null) {
            List<GrantedAuthority> authorityList = new ArrayList<>();
            if (TenantUtilities.isMultiTenant()) {
                authorityList.add(new SimpleGrantedAuthority("ROLE_MULTITENANT_USER"));
            } else {
                authorityList.add(new SimpleGrantedAuthority("ROLE_ADMIN"));
            }
            UsernamePasswordAuthenticationToken authToken = new UsernamePasswordAuthenticationToken(
                    userName, userName, authorityList);
            SecurityContextHolder.getContext().setAuthentication(authToken);
            LOGGER.D().debugLog(Logger.T,"SecurityContextHolder updated with user name password authToken for user: {}.", userName);
        }
    }
	
	private void createAndSetCacheIdToRequest(AbstractRequestWrapper requestWrapper) {
		String cacheId = UUID.randomUUID().toString();
		// The raw UUID goes to the client cookie, while the tenant-qualified form is stored
		// separately as a request attribute.
		String tenantCacheId = TenantUtilities.updateAndGetMemCacheKeyWithTenantIdentifier(cacheId);
		LOGGER.D().debugLog(Logger.T, "Generated cache id & tenant cache id.");
		requestWrapper.setAttribute("SERVERCONSOLECACHEID", cacheId);
		requestWrapper.setAttribute("SERVERCONSOLETENANTCACHEID", tenantCacheId);
		HttpServletResponse response = requestWrapper.getResponse();
		// The cookie is added only when the response is an AbstractResponseWrapper; otherwise the
		// new id lives only on this request.
		if(response instanceof AbstractResponseWrapper) {
			((AbstractResponseWrapper) response).addCacheIdCookie(requestWrapper, "SERVERCONSOLECACHEID", cacheId);
			LOGGER.D().debugLog(Logger.T, "Cache id is added to cookies.");
		}
	}

	private void addCacheDirectorToRequest(HttpServletRequest request) {
		// A director already on the request is kept, so repeated calls add it at most once.
		if (CacheUtils.getCacheDirector(request) == null) {
			CacheUtils.addCacheDirectorToRequest(request, getServletContext());
			LOGGER.D().debugLog(Logger.T,"Cache director added to request.");
		}
	}
}
