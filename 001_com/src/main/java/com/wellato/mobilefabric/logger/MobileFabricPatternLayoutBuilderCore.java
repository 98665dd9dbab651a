/*
 * Collects the layout's settings, either injected by log4j into the annotated fields or set by
 * callers through the chained with* methods, and exposes them through getters for the subclass.
 * build() fills in the two missing defaults and then calls the subclass's buildCore(), which
 * constructs the layout. Other defaults are the UTF-8 charset, alwaysWriteExceptions true and
 * noConsoleNoAnsi false.
 */
package com.wellato.mobilefabric.logger;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.DefaultConfiguration;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginConfiguration;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.pattern.RegexReplacement;

/**
 * Settings of a {@link MobileFabricPatternLayout}, filled from the log4j configuration or by the
 * with* methods. A missing pattern takes the subclass's default and a missing configuration the
 * log4j default one.
 */
public abstract class MobileFabricPatternLayoutBuilderCore<T extends MobileFabricPatternLayout>
        implements org.apache.logging.log4j.core.util.Builder<T> {

    @PluginBuilderAttribute
    private String pattern;

    /**
     * The attribute name is given explicitly as ProductName; the other attributes take their field
     * names.
     */
    @PluginBuilderAttribute("ProductName")
    private String productName;

    @PluginConfiguration
    private Configuration configuration;

    /**
     * Taken from a nested Replace element rather than an attribute, and stays null when none is
     * configured.
     */
    @PluginElement("Replace")
    private RegexReplacement regexReplacement;

    @PluginBuilderAttribute
    private Charset charset = StandardCharsets.UTF_8;

    /**
     * True by default, unlike noConsoleNoAnsi, so exceptions are written unless the configuration
     * turns this off.
     */
    @PluginBuilderAttribute
    private boolean alwaysWriteExceptions = true;

    @PluginBuilderAttribute
    private boolean noConsoleNoAnsi;

    @PluginBuilderAttribute
    private String header;

    @PluginBuilderAttribute
    private String footer;

    protected abstract String getDefaultPattern();

    /**
     * Public, so it can be called directly, but then it skips build()'s defaults and the pattern
     * or configuration may still be null.
     */
    public abstract T buildCore();

    @Override
    public T build() {
        // The default is written back into the field, so getPattern() returns it after build and
        // later builds keep it.
        if (pattern == null) {
            pattern = getDefaultPattern();
        }
        if (configuration == null) {
            // A new DefaultConfiguration is created when none was injected or set, for example
            // when the layout is built outside a log4j configuration.
            configuration = new DefaultConfiguration();
        }
        return buildCore();
    }

    /**
     * Passing null here means the subclass's default pattern is used at the next build().
     */
    public MobileFabricPatternLayoutBuilderCore<T> withPattern(String pattern) {
        this.pattern = pattern;
        return this;
    }

    public MobileFabricPatternLayoutBuilderCore<T> withProductName(String productName) {
        this.productName = productName;
        return this;
    }

    /**
     * Passing null here means build() supplies a new DefaultConfiguration.
     */
    public MobileFabricPatternLayoutBuilderCore<T> withConfiguration(Configuration configuration) {
        this.configuration = configuration;
        return this;
    }

    public MobileFabricPatternLayoutBuilderCore<T> withRegexReplacement(RegexReplacement regexReplacement) {
        this.regexReplacement = regexReplacement;
        return this;
    }

    public MobileFabricPatternLayoutBuilderCore<T> withCharset(Charset charset) {
        this.charset = charset;
        return this;
    }

    public MobileFabricPatternLayoutBuilderCore<T> withAlwaysWriteExceptions(boolean alwaysWriteExceptions) {
        this.alwaysWriteExceptions = alwaysWriteExceptions;
        return this;
    }

    public MobileFabricPatternLayoutBuilderCore<T> withNoConsoleNoAnsi(boolean noConsoleNoAnsi) {
        this.noConsoleNoAnsi = noConsoleNoAnsi;
        return this;
    }

    public MobileFabricPatternLayoutBuilderCore<T> withHeader(String header) {
        this.header = header;
        return this;
    }

    public MobileFabricPatternLayoutBuilderCore<T> withFooter(String footer) {
        this.footer = footer;
        return this;
    }

    public String getPattern() {
        return pattern;
    }

    public String getProductName() {
        return productName;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public RegexReplacement getRegexReplacement() {
        return regexReplacement;
    }

    public Charset getCharset() {
        return charset;
    }

    public boolean isAlwaysWriteExceptions() {
        return alwaysWriteExceptions;
    }

    public boolean isNoConsoleNoAnsi() {
        return noConsoleNoAnsi;
    }

    public String getHeader() {
        return header;
    }

    public String getFooter() {
        return footer;
    }
}
