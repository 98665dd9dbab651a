/*
 * Loads optional key/value settings from a file whose path comes from a JVM system property, then
 * answers lookups for a fixed set of keys. The constructor reads the file once into props. Every
 * getter goes through getPropertyString, which trims the stored value and falls back to the enum's
 * default when the key is missing or blank. A missing, blank or unreadable file leaves props
 * without those entries, so the getters return their defaults. getAllProperties only feeds the
 * debug log and masks the secret entries before printing.
 */
package com.wellato.console.tools.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropertiesHelper {
    /**
     * Pairs each supported key with the value used when the file omits it or leaves it blank. An
     * empty default means the getter returns "" rather than null.
     */
    enum Property {
        CONTEXT_PATH_IDENTITY("context.path.identity", "authService"),
        CONTEXT_PATH_CONSOLE("context.path.console", "mfconsole"),
        CONTEXT_PATH_WORKSPACE("context.path.workspace", "workspace"),
        CONTEXT_PATH_ACCOUNTS("context.path.accounts", "accounts"),
        LOGIN_SITEMINDER_URL("login.siteminder.url", ""),
        PROXY_HOST("proxy.host", ""),
        PROXY_PORT("proxy.port", ""),
        PROXY_USERNAME("proxy.username", ""),
        PROXY_PASSWORD("proxy.password", ""),
        PASSWORD_ENCRYPTION_KEY("password.encryption.key", "<password-encryption-key>"), //$NON-NLS-1$
        MFA_SECRET_KEY("mfa.secret.key", "");

        private final String propertyName;
        private final String defaultValue;

        Property(final String propertyName, final String defaultValue) {
            this.propertyName = propertyName;
            this.defaultValue = defaultValue;
        }

        public String getPropertyName() {
            return propertyName;
        }

        public String getDefaultValue() {
            return defaultValue;
        }
    }

    private static final Log LOG = LogFactory.getLog(PropertiesHelper.class);
    /**
     * Name of the JVM system property, read with System.getProperty, that holds the path of the
     * properties file.
     */
    final static String ENV_VAR_NAME_OF_PROPS_FILE = "KONY_MFCLI_PROPERTIES_FILE"; //$NON-NLS-1$
    private final Properties props = new Properties();

    public PropertiesHelper() {
        final String propsFile = System.getProperty(ENV_VAR_NAME_OF_PROPS_FILE);
        if (StringUtils.isNotBlank(propsFile)) {
            LOG.debug("Loading properties file: " + propsFile); //$NON-NLS-1$
            // try-with-resources closes the stream even when loading fails. An IOException is only
            // logged, so construction still succeeds and getters fall back to defaults for
            // anything not loaded.
            try (final InputStream in = new FileInputStream(propsFile)) {
                props.load(in);
                LOG.debug("Loaded properties file: " + propsFile); //$NON-NLS-1$
                // The check avoids building the listing when debug output is off. getAllProperties
                // can throw IOException, which lands in the same handler and is logged as a read
                // failure.
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Loaded properties are: " + getAllProperties()); //$NON-NLS-1$
                }
            } catch (final IOException e) {
                LOG.error("Unable to read the properties file: " + propsFile, e); //$NON-NLS-1$
            }
        }
    }

    public String getIdentityContextPath() {
        return getPropertyString(Property.CONTEXT_PATH_IDENTITY);
    }

    public String getConsoleContextPath() {
        return getPropertyString(Property.CONTEXT_PATH_CONSOLE);
    }

    public String getWorkspaceContextPath() {
        return getPropertyString(Property.CONTEXT_PATH_WORKSPACE);
    }

    public String getAccountsContextPath() {
        return getPropertyString(Property.CONTEXT_PATH_ACCOUNTS);
    }

    public String getSiteMinderLoginUrl() {
        return getPropertyString(Property.LOGIN_SITEMINDER_URL);
    }

    public String getPasswordEncryptionKey() {
        return getPropertyString(Property.PASSWORD_ENCRYPTION_KEY);
    }

    public String getMFASecretKey() {
        return getPropertyString(Property.MFA_SECRET_KEY);
    }

    public String getProxyHost() {
        return getPropertyString(Property.PROXY_HOST);
    }

    public String getProxyPort() {
        return getPropertyString(Property.PROXY_PORT);
    }

    public String getProxyUsername() {
        return getPropertyString(Property.PROXY_USERNAME);
    }

    public String getProxyPassword() {
        return getPropertyString(Property.PROXY_PASSWORD);
    }

    /**
     * Example: a file line "proxy.port =" gives "", which is blank, so the default "" is returned.
     * "context.path.console= admin " trims to "admin". A key absent from the file gives null,
     * which StringUtils.trim keeps as null, and that is then replaced by the default.
     */
    private String getPropertyString(final Property prop) {
        String propertyValue = StringUtils.trim(props.getProperty(prop.getPropertyName()));
        if (StringUtils.isBlank(propertyValue)) {
            propertyValue = prop.getDefaultValue();
        }
        return propertyValue;
    }

    private String getAllProperties() throws IOException {
        final StringWriter writer = new StringWriter();
        try {
            // The masking works on a copy, so the values the getters return are never changed.
            final Properties printable = new Properties();
            printable.putAll(props);
            // Hide secret values so they do not end up in the log
            for (final Property secret : new Property[] {Property.PROXY_PASSWORD, Property.PASSWORD_ENCRYPTION_KEY,
                    Property.MFA_SECRET_KEY}) {
                // Only secret keys present in the file are masked. Absent ones are not added, so
                // the listing shows exactly the loaded keys.
                if (printable.containsKey(secret.getPropertyName())) {
                    printable.setProperty(secret.getPropertyName(), "****");
                }
            }
            // Properties.list writes a header line and shortens values longer than 40 characters,
            // so the log listing is not a full dump of long values.
            printable.list(new PrintWriter(writer));
            return writer.toString();
        } finally {
            writer.close();
        }
    }
}
