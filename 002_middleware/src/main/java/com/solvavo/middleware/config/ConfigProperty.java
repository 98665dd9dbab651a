package com.solvavo.middleware.config;

import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.util.TypeConverter;
import com.solvavo.middleware.utilities.ConfigUtility;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

/**
 * Class represents configuration property.
 *
 * @param <T>
 *            type of property.
 */
public abstract class ConfigProperty<T extends Comparable<T>> {

    /** The logger. */
    private static final Logger LOGGER = Logger.getLogger(ConfigProperty.class);

    /** The flag indicating test runtime. */
    private static final boolean IS_UNIT_TEST = Arrays.stream(Thread.currentThread().getStackTrace())
            .anyMatch(ste -> ste.getClassName().startsWith("org.junit."));

    /** The name. */
    private final String name;

    /** The type class. */
    private final Class<? extends T> type;

    /** The default value. */
    private final T defaultValue;

    /** The value to be used in unit testing. */
    private T valueForUnitTest;

    /**
     * Instantiates a new config property.
     *
     * @param name
     *            the name
     * @param type
     *            the type class
     * @param defaultValue
     *            the default value
     */
    protected ConfigProperty(final String name, final Class<? extends T> type,
            final T defaultValue) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the type class.
     *
     * @return the type class
     */
    public Class<? extends T> getType() {
        return type;
    }

    /**
     * Gets the default value.
     *
     * @return the default value
     */
    public T getDefaultValue() {
        return defaultValue;
    }

    /**
     * Checks if the name equals given name, ignoring case.
     *
     * @param propName
     *            the property name to compare
     * @return {@code true} if both names are equal, {@code false} if not
     */
    public boolean nameEquals(final String propName) {
        return name.equalsIgnoreCase(propName);
    }

    /**
     * Sets the value for unit test.
     *
     * @param valueForUnitTest
     *            the new value for unit test
     * @throws IllegalAccessError
     *             if used for non-test runtime
     */
    public void setValueForUnitTest(final T valueForUnitTest) {
        // IS_UNIT_TEST is computed once, from the stack of the thread that first loaded this
        // class. If that stack held no org.junit. frame, this throws even when running under
        // tests.
        if (!IS_UNIT_TEST) {
            throw new IllegalAccessError(
                    "ConfigProperty.setValueForUnitTest() method can be called only from unit tests.");
        }
        this.valueForUnitTest = valueForUnitTest;
    }

    /**
     * Clears the value for unit test.
     */
    public void clearValueForUnitTest() {
        // Clearing goes through the same test-runtime check, so it also throws outside tests.
        // Setting null makes getFromConfig read configuration again.
        setValueForUnitTest(null);
    }

    /**
     * Reads the configured value and converts it into given type.
     * 
     * @return the corresponding value in given type class.
     */
    public T getFromConfig() {
        // A test override skips both the config lookup and the type conversion; null means no
        // override is set.
        if (valueForUnitTest != null) {
            return valueForUnitTest;
        }
        final var value = ConfigUtility.getProperty(name);
        // The raw string and defaultValue go to the converter. The cast to T is unchecked, so a
        // type mismatch only surfaces as ClassCastException where the caller uses the value.
        return getTypeCastedValue(TypeConverter.toType(value, type, defaultValue));
    }

    /**
     * Gets the value in defined range.<br>
     * If the value found is not in range, default value will be returned.
     * 
     * @param lowerBound
     *            the lower bound
     * @param upperBound
     *            the upper bound
     * @return the value in range or default value if not in range.
     */
    public T getFromConfig(final T lowerBound, final T upperBound) {
        // Both bounds are inclusive, and a value outside them yields defaultValue, which is itself
        // not range-checked. With bounds 1 and 10, a configured 10 is kept and 11 returns the
        // default.
        final var value = getFromConfig();
        return (value.compareTo(lowerBound) >= 0 && value.compareTo(upperBound) <= 0) ? value
                : defaultValue;
    }

    /**
     * Applies the configuration value from list of properties map.<br>
     * The applied value will be passed to given consumer function.
     * 
     * @param updatedValues
     *            the updated values map
     * @param updateFunc
     *            consumer function
     * @return the applied value, or {@code null} if the map has no entry for this property
     */
    public T applyUpdateFromMap(final Map<String, Object> updatedValues,
            final Consumer<T> updateFunc) {
        T updatedValue = null;
        // The key lookup is case-sensitive, unlike nameEquals. A map value that is not a String
        // throws ClassCastException. When the key is absent, the consumer is not called and null
        // is returned.
        if (updatedValues.containsKey(name)) {
            final var value = (String) updatedValues.get(name);
            LOGGER.D().debugLog(Logger.T, "Updating property {} with value {}", new Object[]{name, value});
            updatedValue = getTypeCastedValue(TypeConverter.toType(value, type, defaultValue));
            updateFunc.accept(updatedValue);
        }
        return updatedValue;
    }

    /**
     * Validates the value configured.
     * 
     * @return {@code true} if value is present and valid for given type, {@code false} otherwise.
     */
    public boolean validateConfig() {
        return validate(ConfigUtility.getProperty(name));
    }

    /**
     * Validates the given property value.
     * 
     * @param propValue
     *            the property value
     * @return {@code true} if value is present and valid for given type, {@code false} otherwise.
     */
    protected boolean validate(final String propValue) {
        LOGGER.D().debugLog(Logger.T, "Looking up for {} property in config.", new Object[]{name});
        // A blank value, meaning null, empty or whitespace only, counts as missing.
        if (StringUtils.isBlank(propValue)) {
            LOGGER.W().warnLog(Logger.T, "Unable to find value for property: {}, using default: {}",
                    new Object[]{name, defaultValue});
            return false;
        }
        // String values need no conversion check. Only NumberFormatException marks a value
        // invalid; any other exception from the converter reaches the caller.
        if (type != String.class) {
            try {
                TypeConverter.toType(propValue, type);
            } catch (NumberFormatException e) {
                LOGGER.E().errorLog(Logger.T, "Invalid value {} for {}", new Object[]{propValue, name});
                LOGGER.E().errorLog(Logger.T, "{}", e);
                return false;
            }
        }
        LOGGER.D().debugLog(Logger.T, "Successfully validated property: {}, value: {}",
                new Object[]{name, propValue});
        return true;
    }

    /**
     * Gets the type casted value.
     *
     * @param value
     *            the value
     * @return the type casted value
     */
    @SuppressWarnings("unchecked")
    private T getTypeCastedValue(final Object value) {
        return (T) value;
    }
}
