/*
 * Passes every request down the chain wrapped in an XSSRequestWrapper, leaving the response
 * untouched and adding no other handling.
 */
package com.wellato.console.filters;

import com.solvavo.middleware.common.AbstractFilter;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class XSSFilter extends AbstractFilter {

    @Override
    public void doFilterCore(HttpServletRequest request, HttpServletResponse response,
    FilterChain chain) throws Exception {

        chain.doFilter(new XSSRequestWrapper(request), response);
    }

}
