/*
 * Checks a command-line value as an iOS bundle identifier and raises ParameterException when it
 * fails. JCommander calls validate with the option name and value. patternValidator rejects a
 * trailing dot, splits the value on dots, requires at least two segments, and matches each segment
 * against the pattern.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Each dot-separated segment starts with a letter or underscore and may otherwise contain
// only letters, digits, - and _.

public class IosBundleIdentifierFormatValidator implements IParameterValidator {

    public static final Pattern BINARY_IOS_BUNDLE_IDENTIFIER = Pattern.compile("^[a-zA-Z_]+[a-zA-Z0-9-_]*$");


    @Override
    public void validate(final String name, final String value) throws ParameterException {
        if (!patternValidator(value)) {
            throw new ParameterException("Parameter " + name + " input value is invalid as per specified format (found " + value + ")");
        }
    }


    private Boolean patternValidator(final String value) {
        // Patterns are of the form com.wellato.iosnativeminOSProsp101

        if (value.endsWith(".")) {
            // Needed because String.split drops trailing empty strings, so "com.app." would
            // otherwise split into two valid segments and pass.
            return false;
        }

        final String[] bundleIds = value.split("\\.");
        // "com" alone fails here, while "com.app" goes on to the per-segment check. Empty inner or
        // leading segments, as in "com..app" or ".com.app", fail the pattern instead, because it
        // needs at least one leading letter or underscore.
        if (bundleIds.length < 2) {
            return false;
        }

        for (final String bundleId : bundleIds) {
            final Matcher matcher = BINARY_IOS_BUNDLE_IDENTIFIER.matcher(bundleId);
            // The first segment that does not match ends the check, so one bad segment rejects the
            // whole value.
            if (!matcher.matches()) {
                return false;
            }
        }

        return true;
    }
}
