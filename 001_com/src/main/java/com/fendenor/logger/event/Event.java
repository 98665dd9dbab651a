package com.fendenor.logger.event;

import com.fendenor.logger.AbstractLogger;
import com.fendenor.logger.AbstractLoggerBuilder;
import com.fendenor.logger.Dimension;
import com.fendenor.logger.data.Line;
import com.fendenor.logger.logging.facade.MDC;
import com.fendenor.logger.utils.GuidGenerator;

import java.util.List;

import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.message.ParameterizedMessage;

/*
 * 
 * An Event is an occurrence within a software system that may be logged or used as triggers 
 * for other processes. Examples of events can include when configuration data is loaded 
 * into an application; when the number of people using an application reaches a certain number; 
 * when the amount of free memory for the application drops below a certain threshold. 
 * Events (with timestamps indicating when they occurred) should be logged for review. 
 * In addition, developers can elect to trigger other processes based on 
 * certain events taking place.
 * 
 */

public class Event extends AbstractLogger {

    /**
     * Constructor
     * @param productName
     *          product name
     * @param moduleName
     *          module name
     */
    protected Event (
        final String productName,
        final String moduleName)
    {        
        // The superclass is given the EVENT dimension, which fixes this logger's category.
        super(Dimension.EVENT, productName, moduleName);

        this.productName = productName;
        this.moduleName = moduleName;
    }
    
    /*
     * Concrete builder class for logging events
     */
    public class Builder extends AbstractLoggerBuilder<Builder> {
        
        public Builder ()
        {
        }

        public Builder (final String productName, final String moduleName, final String callerName) {
            super (productName, moduleName, callerName);
        }

        public Builder (final String productName, final String moduleName) {
            super (productName, moduleName);
        }
        
        /**
         * Builds one tagged line for an event. Nothing is written while the builder is disabled.
         */
        @Override
        public void log() {
            if (!enabled) {
                return;
            }
            // PID goes into the MDC before writing so the output layout can read it. This fails
            // after LoggerFactory.reset() until init runs again.
            MDC.put("PID", getPid());
            // Null or empty text adds no msg tag, so the line carries only the header tags.
            if (text != null && text.length() > 0) {
                line.tag ("msg", text);
            }
            
            // "N/A" stands for an unknown caller. In that case the caller is looked up on the
            // stack at callerDepth.
            String callername = "N/A".equals(callerName) ? getCallerName(callerDepth) : callerName;
            
            // Each header tag is pushed to the front, so the one pushed last leads the line. The
            // resulting order is uuid, dim, comp, cn, then any other tags.
            line.tagToFront ("cn", callername);
            line.tagToFront ("comp", assemble());
            line.tagToFront ("dim", "E");
            // Reusing the thread's "uuid" ties entries of one trace together. Without it, each
            // entry gets a fresh GUID that matches no other entry.
            String tracerID = ThreadContext.get("uuid");
            if (tracerID != null) {
                line.tagToFront ("uuid", tracerID);
            } else {
                line.tagToFront ("uuid", GuidGenerator.generate ());
            }
            logInfo(line.flatten());
        }
        
        /**
         * Plain path that adds no tags, uuid or caller. Null or empty text writes nothing.
         */
        private void write() {
            if (!enabled) {
                return;
            }
            MDC.put("PID", getPid());            
            if (text != null && text.length() > 0) {
                logInfo(text);
            }
        }
        
        /**
         * For example, with prefix X, product P and module M the result is "X-P-M". A null name is
         * written as "null".
         */
        private String assemble () {
            StringBuffer buffer = new StringBuffer (_defprefix);
            buffer.append("-");
            buffer.append(productName);
            buffer.append("-");
            buffer.append(moduleName);
            return buffer.toString();
        }
    }
        
    /*
     * Mainline log methods
     */
    public void info(final String text) {
        // info() goes through write(), so its output has no tags. Use infoLog() to get a tagged
        // line.
        prepareInfo(text).write();
    }

    public void info(final String text, final Object... args) {
        // Placeholders are filled in order: "a {} b" with 1 gives "a 1 b".
        prepareInfo(ParameterizedMessage.format(text, args)).write();
    }
    
    /*
     * Builder methods
     */
    public Builder prepareInfo() {
        return new Builder(productName, moduleName);        
    }

    public Builder prepareInfo(String text) {
        Builder builder = new Builder(productName, moduleName);
        // With null text no msg is set, and log() then emits header tags only.
        if (text != null) {
            builder.msg(text);
        }
        return builder;
    }

    public Builder prepareInfo(String text, Object... args) {
        Builder builder = new Builder(productName, moduleName);
        if (text != null) {
            builder.msg(ParameterizedMessage.format(text, args));
        }
        return builder;
    }    
    
    /*
     * Tagged logging methods
     */
    public void infoLog(final List<Line.Entry> tags, final String text) {
        infoLogInternal(tags, text);
    }    
    
    public void infoLog(
            final List<Line.Entry> tags, 
            final String text, 
            final Object... args) {
        infoLogInternal(tags, text, args);
    }
    
    private void infoLogInternal(final List<Line.Entry> tags, final String text) {
        // Depth 3 matches the chain caller -> infoLog -> infoLogInternal. Adding or removing a
        // wrapper changes which caller is reported.
        Builder builder = new Builder (productName, moduleName, getCallerName(3));
        // A null tag list is allowed. Tags are added in list order.
        if (tags != null) {
            tags.stream().forEach ((tag) -> {
                builder.tag (tag.getLabel(), tag.getKey(), tag.getValue());
            });
        }
        if (text != null) {
            builder.msg(text);
        }
        builder.log();
    }
    
    private void infoLogInternal(
            final List<Line.Entry> tags, 
            final String text, 
            final Object... args) {
        
        Builder builder = new Builder (productName, moduleName, getCallerName(3));        
        if (tags != null) {
            tags.stream().forEach ((tag) -> {
                builder.tag (tag.getLabel(), tag.getKey(), tag.getValue());
            });
        }
        // Args are formatted only when there is text. Null text ignores them.
        if (text != null) {
            builder.msg(ParameterizedMessage.format(text, args));
        }
        builder.log();
    }
}
