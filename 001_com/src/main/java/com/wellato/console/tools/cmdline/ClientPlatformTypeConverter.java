/*
 * Converts an option value into a ClientPlatformType with its fromString lookup. A null result,
 * meaning an unknown value, becomes a JCommander ParameterException, so parsing reports it as a
 * usage error.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.IStringConverter;
import com.beust.jcommander.ParameterException;
import com.wellato.console.tools.api.ClientPlatformType;

public class ClientPlatformTypeConverter implements IStringConverter<ClientPlatformType> {

    @Override
    public ClientPlatformType convert(String value) {
        ClientPlatformType platformType = ClientPlatformType.fromString(value);
        if (platformType == null) {
            throw new ParameterException("Invalid client platform type.");
        }
        return platformType;
    }

}
