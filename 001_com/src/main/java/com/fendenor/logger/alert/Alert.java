/*
 * Writes alert entries at FATAL, ERROR or WARN through the handle that AbstractLogger sets up for
 * the ALERT dimension. The fatal, error and warn methods build a Builder and call its private
 * write, which sends only the text and the throwable. The prepare methods return a Builder that
 * the caller enriches with tags, code or component before log flattens everything into one tagged
 * line. The fatalLog, errorLog and warnLog methods capture the caller location first, add the
 * given tag entries and then call log. When a level is disabled, init returns an empty Builder
 * whose calls do nothing.
 */
package com.fendenor.logger.alert;

import com.fendenor.logger.AbstractLogger;
import com.fendenor.logger.AbstractLoggerBuilder;
import com.fendenor.logger.Dimension;
import com.fendenor.logger.Level;
import com.fendenor.logger.data.Line;
import com.fendenor.logger.data.LogCode;
import com.fendenor.logger.logging.facade.MDC;
import com.fendenor.logger.utils.GuidGenerator;

import java.util.List;

import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.message.ParameterizedMessage;

/**
 * This class publishes a log entry to ALERT file.
 * 
 */
public class Alert extends AbstractLogger {

    /**
     * Kept as an inner class so each builder reaches its Alert's log handle, caller lookup, PID
     * and prefix; its productName and moduleName are its own copies, which a LogCode may override.
     */
    public class Builder extends AbstractLoggerBuilder<Builder> {

        // Empty "null object"
        private Builder() {
        }

        private Builder(String productName, String moduleName, Level level, Throwable t, String callerName) {
            super(productName, moduleName, level, t, callerName);
        }

        private Builder(String productName, String moduleName, Level level, Throwable t) {
            this(productName, moduleName, level, t, null);
        }

        /**
         * These overrides only widen the protected builder methods to public for alert callers.
         */
        @Override
        public Builder msg(String text, Throwable t) {
            return super.msg(text, t);
        }

        @Override
        public Builder forComp(String componentName) {
            return super.forComp(componentName);
        }

        @Override
        public Builder forComp(Class<?> cls) {
            return super.forComp(cls);
        }

        @Override
        public Builder code(int code) {
            return super.code(code);
        }

        @Override
        public void log() {
            // The empty builder has no Line, so it must leave before any tag is added.
            if (!enabled) { return; }

            // The exception's message is stored as a tag, while the Throwable itself is also
            // passed to the handle below.
            if (t != null) {
                tag("exception", t.getMessage());
            }

            if (text != null && text.length() > 0) {
                line.tag("msg", text);
            }
     
            // Zero counts as no code; any other value is zero-padded to eight digits, so 42
            // becomes 00000042.
            if (code != 0) {
                line.tagToFront("code", String.format("%08d", code));
            }

            // Uses the location given at creation, or else walks the stack at callerDepth, which,
            // when location is enabled, also records the caller's package for later isEnabled
            // checks.
            String callername = "N/A".equals(callerName) ? getCallerName(callerDepth) : callerName;
            line.tagToFront("cn", callername);

            line.tagToFront("comp", assemble());
            line.tagToFront("level", level);
            line.tagToFront("dim", "A");
            // The process id from the runtime MXBean is put into MDC before writing so the output
            // can carry it.
            MDC.put("PID", getPid());
            // A uuid already present in the log4j ThreadContext is reused so entries of one flow
            // share an id; otherwise each entry gets a fresh one.
            String tracerID = ThreadContext.get("uuid");
            if(tracerID != null) {
            	line.tagToFront("uuid", tracerID);
            }
            else {
            	line.tagToFront("uuid", GuidGenerator.generate());
            }
            String flatLine = line.flatten();

            // Only the three alert levels are written; any other level throws a RuntimeException
            // after the line has been built.
            switch (level) {
                case FATAL: logFatal(flatLine, t);
                            return;
                case ERROR: logError(flatLine, t);
                            return;
                case WARN:  logWarn(flatLine, t);
                            return;
                default:    throw new RuntimeException("Unsupported level " + level);
            }
        }

        /**
         * Used by the direct fatal, error and warn methods: it writes the bare text with the
         * throwable, without tags, code, component or uuid.
         */
        private void write() {
            if (!enabled) {
                return;
            }
            MDC.put("PID", getPid());
            // Nothing is written when both are null; for example error("") leaves text null
            // because init skips empty text, and no throwable was given.
            if (text == null && t == null) {
                return;
            }

            switch (level) {
                case FATAL: logFatal(text, t);
                            return;
                case ERROR: logError(text, t);
                            return;
                case WARN:  logWarn(text, t);
                            return;
                default:    throw new RuntimeException("Unsupported log level " + level);
            }
        }

        /**
         * Builds the comp value: prefix TEMN, product P, module M and component C give TEMN-P-M-C,
         * and without a component the value stops at the module.
         */
        private String assemble() {
            StringBuffer buffer = new StringBuffer(_defprefix);
            buffer.append("-");
            buffer.append(productName);
            buffer.append("-");
            buffer.append(moduleName);
            if (componentName != null) {
                buffer.append("-");
                buffer.append(componentName);
            }
            return buffer.toString();
        }
    }

    /**
     * The inherited productName and moduleName are set here because the superclass constructor
     * leaves them null; init and isEnabled read them.
     */
    protected Alert(String productName, String moduleName) {
        super(Dimension.ALERT, productName, moduleName);
        this.productName = productName;
        this.moduleName = moduleName;
    }

    public void fatal(String text) {
        prepareFatal(text).write();
    }

    public void fatal(String format, Object... params) {
       prepareFatal(ParameterizedMessage.format(format, params)).write();
    }

    /**
     * The throwable's message becomes the text, so t must not be null.
     */
    public void fatal(Throwable t) {
        prepareFatal(t.getMessage(), t).write();
    }

    /**
     * Passing an empty text leaves the builder without a message until msg is called on it.
     */
    public Builder prepareFatal() {
        return init(Level.FATAL, "", (Throwable)null);
    }

    public Builder prepareFatal(String text) {
        return init(Level.FATAL, text, (Throwable)null);
    }

    public Builder prepareFatal(String format, Object... params) {
        return init(Level.FATAL, ParameterizedMessage.format(format, params), (Throwable)null);
    }

    public Builder prepareFatal(String text, Throwable t) {
        return init(Level.FATAL, text, t);
    }

    public void error(String text) {
        prepareError(text).write();
    }

    public void error(String format, Object... params) {
    	prepareError(ParameterizedMessage.format(format, params)).write();
     }

    public void error(Throwable t) {
        prepareError(t.getMessage(), t).write();
    }

    public Builder prepareError() {
        return init(Level.ERROR, "", (Throwable)null);
    }

    public Builder prepareError(String text) {
        return init(Level.ERROR, text, (Throwable)null);
    }

    public Builder prepareError(String format, Object... params) {
        return init(Level.ERROR, ParameterizedMessage.format(format, params), (Throwable)null);
    }

    public Builder prepareError(String text, Throwable t) {
        return init(Level.ERROR, text, t);
    }

    public void warn(String text) {
        prepareWarn(text).write();
    }

    public void warn(String format, Object... params) {
    	prepareWarn(ParameterizedMessage.format(format, params)).write();
     }

    public void warn(Throwable t) {
        prepareWarn(t.getMessage(), t).write();
    }

    public Builder prepareWarn() {
        return init(Level.WARN, "", (Throwable)null);
    }

    public Builder prepareWarn(String text) {
        return init(Level.WARN, text, (Throwable)null);
    }

    public Builder prepareWarn(String format, Object... params) {
        return init(Level.WARN, ParameterizedMessage.format(format, params), (Throwable)null);
    }

    public Builder prepareWarn(String text, Throwable t) {
        return init(Level.WARN, text, t);
    }

    /**
     * LogCode variants take text, code, product, module and component from the code object.
     */
    public Builder prepareFatal(LogCode alertCode) {
        return prepareFatal(alertCode, (Throwable)null);
    }

    public Builder prepareFatal(LogCode alertCode, Throwable t) {
        return init(Level.FATAL, alertCode, t);
    }

    public Builder prepareError(LogCode alertCode) {
        return prepareError(alertCode, (Throwable)null);
    }

    public Builder prepareError(LogCode alertCode, Throwable t) {
        return init(Level.ERROR, alertCode, t);
    }

    public Builder prepareWarn(LogCode alertCode) {
        return prepareWarn(alertCode, (Throwable)null);
    }

    public Builder prepareWarn(LogCode alertCode, Throwable t) {
        return init(Level.WARN, alertCode, t);
    }

    public boolean isWarnEnabled() {
    	return isEnabled(Level.WARN);
    }

    public boolean isErrorEnabled() {
    	return isEnabled(Level.ERROR);
    }

    public boolean isFatalEnabled() {
    	return isEnabled(Level.FATAL);
    }

    private Builder init(Level level, String text,  Throwable t) {
        return init(level, text, t, "N/A");
    }

    /**
     * When the level is disabled the LogCode is left untouched; otherwise its missing product and
     * module are filled in on the LogCode object itself, so it keeps those values afterwards.
     */
    private Builder init(Level level, LogCode alertCode, Throwable t) {
        if(!isEnabled(level)) {
            return new Builder();
        }

        if(alertCode.productName == null) {
            alertCode.productName = productName;
        }
        if(alertCode.moduleName == null) {
            alertCode.moduleName = moduleName;
        }
        // The four-argument constructor leaves the caller as N/A, so log locates it from the
        // stack; a zero code or a null component adds no tag.
        Builder builder = new Builder(alertCode.productName, alertCode.moduleName, level, t);
        builder.msg(alertCode.text);
        builder.code(alertCode.code);
        builder.forComp(alertCode.componentName);
        return builder;
    }

    /**
     * Text is set only when non-empty, so an empty string and null both leave the builder's text
     * null.
     */
    private Builder init(Level level, String text,  Throwable t, String callerName) {
        if(!isEnabled(level)) {
            return new Builder();
        }

        Builder builder = new Builder(productName, moduleName, level, t, callerName);
        if (text != null && text.length() > 0) {
            builder.msg(text);
        }
        return builder;
    }

    private void fatalLogInternal(List<Line.Entry> tags,  String text, Throwable t) {
    	// getCallerName runs before init, so its frames are index 0 getCallerName, 1 this method,
    	// 2 the public fatalLog overload and 3 that overload's caller; it also stores that
    	// caller's package, which isEnabled in init may then use.
    	Builder builder = init(Level.FATAL, text, t, getCallerName(3));
        if(tags != null) {
            // Each entry keeps its label; on the empty builder returned for a disabled level these
            // tags are dropped.
            tags.stream().forEach(
                tag -> builder.tag(tag.getLabel(), tag.getKey(), tag.getValue())
                );
        }
        builder.log();
    }

    private void errorLogInternal(List<Line.Entry> tags,  String text, Throwable t) {
    	Builder builder = init(Level.ERROR, text, t, getCallerName(3));
        if(tags != null) {
            tags.stream().forEach(
                tag -> builder.tag(tag.getLabel(), tag.getKey(), tag.getValue())
                );
        }
        builder.log();
    }

    private void warnLogInternal(List<Line.Entry> tags,  String text, Throwable t) {
    	Builder builder = init(Level.WARN, text, t, getCallerName(3));
        if(tags != null) {
            tags.stream().forEach(
                tag -> builder.tag(tag.getLabel(), tag.getKey(), tag.getValue())
                );
        }
        builder.log();
    }

    public void fatalLog(List<Line.Entry> tags, String text) {
        fatalLogInternal(tags, text, (Throwable)null);
    }

    public void fatalLog(List<Line.Entry> tags, String format, Object... params) {
        fatalLogInternal(tags, ParameterizedMessage.format(format, params), (Throwable)null);
    }

    public void fatalLog(List<Line.Entry> tags, String text, Throwable t) {
        fatalLogInternal(tags, text, t);
    }

    public void errorLog(List<Line.Entry> tags, String text) {
        errorLogInternal(tags, text, (Throwable)null);
    }

    public void errorLog(List<Line.Entry> tags, String format, Object... params) {
        errorLogInternal(tags, ParameterizedMessage.format(format, params), (Throwable)null);
    }

    public void errorLog(List<Line.Entry> tags, String text, Throwable t) {
        errorLogInternal(tags, text, t);
    }

    public void warnLog(List<Line.Entry> tags, String text) {
        warnLogInternal(tags, text, (Throwable)null);
    }

    public void warnLog(List<Line.Entry> tags, String format, Object... params) {
        warnLogInternal(tags, ParameterizedMessage.format(format, params), (Throwable)null);
    }

    public void warnLog(List<Line.Entry> tags, String text, Throwable t) {
        warnLogInternal(tags, text, t);
    }
}
