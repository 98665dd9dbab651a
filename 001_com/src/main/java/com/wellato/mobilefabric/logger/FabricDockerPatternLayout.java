/*
 * A Log4j 2 layout plugin that writes each event on one line: timestamp, level, request id, device
 * session id, custom fields, thread, caller location and message, each in brackets. Log4j creates
 * it through either createLayout's attributes or the plugin builder. Both paths end in
 * Builder.buildCore, which passes every value to the MobileFabricPatternLayout constructor. The
 * setPatternFormatter override swaps the default pattern for one that also carries the product
 * name.
 */
package com.wellato.mobilefabric.logger;

import java.nio.charset.Charset;
import java.util.List;

import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderFactory;
import org.apache.logging.log4j.core.config.plugins.PluginConfiguration;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.pattern.PatternFormatter;
import org.apache.logging.log4j.core.pattern.PatternParser;
import org.apache.logging.log4j.core.pattern.RegexReplacement;

@Plugin(name = "FabricDockerPatternLayout", category = "Core", elementType = "layout", printObject = true)
public final class FabricDockerPatternLayout extends MobileFabricPatternLayout {
    
    /**
     * The %X keys read the ThreadContext entries that DiagnosticContext fills. This string is also
     * the attribute default, so setPatternFormatter compares against it to tell an unconfigured
     * pattern from a custom one.
     */
    public static final String DEFAULT_CONVERSION_PATTERN = "%d{yyyy-MM-dd'T'HH:mm:ssK}" + "[%5p]" +":["
            + "%X{X-Voltmx-RequestId}" + "]:[" + "%X{X-Voltmx-Device-SessionId}" + "]:["
            + "%X{CustomFields}" + "]:[%t]:[%c:%M:%L]:" + "%m%n";
    
    
    private FabricDockerPatternLayout(Configuration config, RegexReplacement replace, String eventPattern,
            String productName, Charset charset, boolean alwaysWriteExceptions, boolean noConsoleNoAnsi, String header,
            String footer) {
        super(config, replace, eventPattern, productName, charset, alwaysWriteExceptions, noConsoleNoAnsi, header,
                footer);
    }
    
    @Override
    protected List<PatternFormatter> setPatternFormatter(String eventPattern, String productName,
            PatternParser patternParser) {
        // A null or default pattern is replaced by one with the product name bracketed after the
        // timestamp. For example, productName "Gateway" gives "...ssK} [Gateway]:[%5p]:...". A
        // null productName prints as "[null]". A custom pattern is parsed unchanged.
        if (eventPattern == null || eventPattern.equals(DEFAULT_CONVERSION_PATTERN)) {
            eventPattern = "%d{yyyy-MM-dd'T'HH:mm:ssK} [" + productName
                    + "]:[%5p]:[%X{X-Voltmx-RequestId}]:[%X{X-Voltmx-Device-SessionId}]:[%X{CustomFields}]:[%t]:[%c:%M:%L]:%m%n";
        }
        // Either pattern is parsed with the layout's alwaysWriteExceptions and noConsoleNoAnsi
        // flags, so the builder settings apply to both.
        return patternParser.parse(eventPattern, isAlwaysWriteExceptions(), isNoConsoleNoAnsi());
    }
   

    @PluginFactory
    public static FabricDockerPatternLayout createLayout(
            @PluginAttribute(value = "pattern", defaultString = DEFAULT_CONVERSION_PATTERN) final String pattern,
            @PluginAttribute("ProductName") final String productName,
            @PluginConfiguration final Configuration config,
            @PluginElement("Replace") final RegexReplacement replace,
            @PluginAttribute(value = "charset", defaultString = "UTF-8") final Charset charset,
            @PluginAttribute(value = "alwaysWriteExceptions", defaultBoolean = true) final boolean alwaysWriteExceptions,
            @PluginAttribute(value = "noConsoleNoAnsi", defaultBoolean = false) final boolean noConsoleNoAnsi,
            @PluginAttribute("header") final String header,
            @PluginAttribute("footer") final String footer) {
        
        // Each plugin attribute is forwarded to the builder. When the configuration leaves one
        // out, the annotation default applies: the default pattern, UTF-8, alwaysWriteExceptions
        // true and noConsoleNoAnsi false.
        return (FabricDockerPatternLayout) newFabricDockerPatternLayoutBuilder().withPattern(pattern).withProductName(productName)
                .withConfiguration(config).withRegexReplacement(replace)
                .withCharset(charset).withAlwaysWriteExceptions(alwaysWriteExceptions)
                .withNoConsoleNoAnsi(noConsoleNoAnsi).withHeader(header).withFooter(footer).build();
    }
    
    public static FabricDockerPatternLayout createDefaultLayout() {
        // No setters are called, so every value comes from the builder's own defaults.
        return newFabricDockerPatternLayoutBuilder().build();
    }
    
    /**
     * Marked as the plugin builder factory, so Log4j can configure the layout through Builder
     * instead of createLayout.
     */
    @PluginBuilderFactory
    public static Builder newFabricDockerPatternLayoutBuilder() {
        return new Builder();
    }

    public static final class Builder extends MobileFabricPatternLayoutBuilderCore<FabricDockerPatternLayout> {

        @Override
        protected String getDefaultPattern() {
            return DEFAULT_CONVERSION_PATTERN;
        }

        @Override
        public FabricDockerPatternLayout buildCore() {
            // The constructor is private, so this call is the only way an instance is made. The
            // arguments must follow the constructor's parameter order.
            return new FabricDockerPatternLayout(getConfiguration(), getRegexReplacement(),
                    getPattern(), getProductName(),
                    getCharset(), isAlwaysWriteExceptions(), isNoConsoleNoAnsi(), getHeader(), getFooter());
        }
    }

}
