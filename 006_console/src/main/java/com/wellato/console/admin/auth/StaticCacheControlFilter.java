/*
 * Passes each request on unchanged but wraps the response in AddExpiresHeaderResponse, so
 * everything downstream writes headers and content through that wrapper.
 */
package com.wellato.console.admin.auth;

import com.solvavo.middleware.common.AbstractFilter;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StaticCacheControlFilter extends AbstractFilter {

    @Override
    public void doFilterCore(HttpServletRequest request, HttpServletResponse response,
            FilterChain chain) throws Exception {
        chain.doFilter(request, new AddExpiresHeaderResponse(response));

    }

}
