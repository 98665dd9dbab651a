/*
 * Formats log events into strings for log4j. The constructor builds the header and footer
 * serializers with PatternLayout's serializer builder, and asks the subclass, through
 * setPatternFormatter, for the formatters used for each event. toSerializable runs those
 * formatters in order into a reused builder and then applies the optional regex replacement.
 * Because the subclass method is called from this constructor, it runs before any of the
 * subclass's own fields are assigned.
 */
package com.wellato.mobilefabric.logger;

import java.nio.charset.Charset;
import java.util.List;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.layout.AbstractStringLayout;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.core.pattern.PatternFormatter;
import org.apache.logging.log4j.core.pattern.PatternParser;
import org.apache.logging.log4j.core.pattern.RegexReplacement;

/**
 * A pattern layout whose subclass picks the formatters for the event pattern and the product
 * name. Header and footer are patterns of their own; the replacement, when given, applies to
 * every formatted event.
 */
public abstract class MobileFabricPatternLayout extends AbstractStringLayout {

    private final RegexReplacement replace;
    private final boolean alwaysWriteExceptions;
    private final boolean noConsoleNoAnsi;
    private final List<PatternFormatter> formatters;

    protected MobileFabricPatternLayout(Configuration config, RegexReplacement replace, String eventPattern,
            String productName, Charset charset, boolean alwaysWriteExceptions, boolean noConsoleNoAnsi, String header,
            String footer) {
        // The header and footer use the same replacement and the same exception and ANSI settings
        // as the event output.
        super(config, charset, serializer(config, replace, header, alwaysWriteExceptions, noConsoleNoAnsi),
                serializer(config, replace, footer, alwaysWriteExceptions, noConsoleNoAnsi));
        this.replace = replace;
        this.alwaysWriteExceptions = alwaysWriteExceptions;
        this.noConsoleNoAnsi = noConsoleNoAnsi;
        // Uses PatternLayout's parser so the subclass can use the standard log4j converter keys,
        // resolved against this configuration.
        this.formatters = setPatternFormatter(eventPattern, productName, PatternLayout.createPatternParser(config));
    }

    private static Serializer serializer(Configuration config, RegexReplacement replace, String pattern,
            boolean alwaysWriteExceptions, boolean noConsoleNoAnsi) {
        return PatternLayout.newSerializerBuilder().setConfiguration(config).setReplace(replace).setPattern(pattern)
                .setAlwaysWriteExceptions(alwaysWriteExceptions).setNoConsoleNoAnsi(noConsoleNoAnsi).build();
    }

    /**
     * Returns the formatters that write each event.
     */
    protected abstract List<PatternFormatter> setPatternFormatter(String eventPattern, String productName,
            PatternParser patternParser);

    public boolean isAlwaysWriteExceptions() {
        return alwaysWriteExceptions;
    }

    public boolean isNoConsoleNoAnsi() {
        return noConsoleNoAnsi;
    }

    @Override
    public String toSerializable(LogEvent event) {
        // AbstractStringLayout reuses this builder per thread, so the text has to be copied out
        // with toString before it is returned.
        StringBuilder text = getStringBuilder();
        for (PatternFormatter formatter : formatters) {
            formatter.format(event, text);
        }
        // The replacement runs on the whole formatted line after every formatter has written, so
        // it can rewrite text produced by any of them.
        return replace == null ? text.toString() : replace.format(text.toString());
    }
}
