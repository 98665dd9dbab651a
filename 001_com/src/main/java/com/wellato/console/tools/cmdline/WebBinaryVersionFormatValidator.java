/*
 * Checks a version option against a two- or three-part numeric pattern and raises a
 * ParameterException naming the option and the value when it does not match.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebBinaryVersionFormatValidator implements IParameterValidator
{
    public static final Pattern BINARY_WEB_VERSION_REGEX = Pattern.compile(
            "^[1-9][0-9]{0,3}\\.[0-9]{1,4}(\\.[0-9]{1,4})?$");
    
    @Override
    public void validate(String name, String value) throws ParameterException
    {
        Matcher matcher = BINARY_WEB_VERSION_REGEX.matcher(value);
        if (!matcher.matches()) {
            throw new ParameterException("Parameter " + name + " input value is invalid as per specified format (found " + value + ")");
        }
    }

}
