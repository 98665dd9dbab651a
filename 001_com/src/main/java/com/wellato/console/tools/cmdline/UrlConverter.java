/*
 * Turns a command-line string into a URL after dropping a trailing slash, and reports a malformed
 * value as a ParameterException.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.IStringConverter;
import com.beust.jcommander.ParameterException;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlConverter implements IStringConverter<URL>
{
    @Override
    public URL convert(String value)
    {
        URL url;
        try {
            url = new URL(value.replaceAll("/$", ""));
        } catch (MalformedURLException e) {
            throw new ParameterException("Invalid URL.", e);
        }
        return url;
    }
}
