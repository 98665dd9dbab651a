/*
 * JCommander validator that rejects a parameter value unless it is a three-part dotted version.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BinaryVersionFormatValidator implements IParameterValidator {

	// 1 - 4 digits, specifies major.minor.patch
	public static final Pattern BINARY_VERSION_REGEX = Pattern.compile("^[1-9][0-9]{0,3}\\.[0-9]{1,4}\\.[0-9]{1,4}$");
	
	@Override
	public void validate(String name, String value) throws ParameterException {
		Matcher matcher = BINARY_VERSION_REGEX.matcher(value);

		// matches() requires the whole value to match, not just a substring.
		if (!matcher.matches()) {
			throw new ParameterException("Parameter " + name + " input value is invalid as per specified format (found "
					+ value + ")");
		}
	}

}
