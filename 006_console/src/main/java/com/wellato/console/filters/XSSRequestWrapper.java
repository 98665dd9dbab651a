package com.wellato.console.filters;

import com.wellato.console.utilities.InputValidator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request whose headers are read through the AntiSamy policy of {@link InputValidator}, so markup
 * a client sends in them reaches the console cleaned. Parameter values reach the handlers as sent:
 * they check them with InputValidator and refuse malicious text themselves, and some carry JSON
 * (the report and list filters) that cleaning would escape and reflow.
 */
public class XSSRequestWrapper extends HttpServletRequestWrapper {

    public XSSRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    @Override
    public String getHeader(String name) {
        return clean(super.getHeader(name));
    }

    private static String clean(String value) {
        return value == null ? null : InputValidator.cleanInput(value);
    }
}
