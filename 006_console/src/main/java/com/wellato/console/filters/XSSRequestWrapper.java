package com.wellato.console.filters;

import com.wellato.console.utilities.InputValidator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request whose parameter values and headers are read through the AntiSamy policy of
 * {@link InputValidator}, so markup a client sends reaches the console cleaned.
 */
public class XSSRequestWrapper extends HttpServletRequestWrapper {

    public XSSRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    @Override
    public String getParameter(String name) {
        return clean(super.getParameter(name));
    }

    @Override
    public String[] getParameterValues(String name) {
        String[] values = super.getParameterValues(name);
        if (values == null) {
            return null;
        }
        String[] cleanValues = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            cleanValues[i] = clean(values[i]);
        }
        return cleanValues;
    }

    @Override
    public String getHeader(String name) {
        return clean(super.getHeader(name));
    }

    private static String clean(String value) {
        return value == null ? null : InputValidator.cleanInput(value);
    }
}
