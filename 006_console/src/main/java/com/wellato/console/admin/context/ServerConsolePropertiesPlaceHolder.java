/*
 * Spring placeholder configurer that resolves each placeholder from the server console properties,
 * using the value Spring finds on its own only as the default.
 */
package com.wellato.console.admin.context;

import com.solvavo.middleware.utilities.ConfigUtility;

import java.io.IOException;
import java.util.Properties;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

public class ServerConsolePropertiesPlaceHolder extends PropertyPlaceholderConfigurer {
    @Override
    protected void loadProperties(Properties props) throws IOException {
        super.loadProperties(props);
        // These flags are set on every property load.
        setIgnoreUnresolvablePlaceholders(true);
        setIgnoreResourceNotFound(true);
        setSystemPropertiesMode(PropertyPlaceholderConfigurer.SYSTEM_PROPERTIES_MODE_OVERRIDE);
    }

    @Override
    protected String resolvePlaceholder(String placeholder, Properties props) {
        String defaultValue = super.resolvePlaceholder(placeholder, props);
        // A console value wins. For example, if the properties give x=1 and the console has x=2,
        // the result is 2; with no console entry it is 1.
        return ConfigUtility.getServerConsoleProperty(placeholder, defaultValue);
    }

}
