/*
 * Writes diagnostic records at TRACE, DEBUG or INFO. Each level has plain methods that go
 * prepareX, then init, then Builder.write, logging just the text and throwable. The tagged methods
 * traceLog, debugLog and infoLog copy caller tags into a builder from init and call Builder.log to
 * emit a flattened Line. init checks isEnabled for the level first and hands back a builder built
 * with no names when the level is off.
 */
package com.fendenor.logger.diagnostics;

import com.fendenor.logger.AbstractLogger;
import com.fendenor.logger.AbstractLoggerBuilder;
import com.fendenor.logger.Dimension;
import com.fendenor.logger.Level;
import com.fendenor.logger.data.Line;
import com.fendenor.logger.logging.facade.MDC;
import com.fendenor.logger.utils.GuidGenerator;

import java.util.List;

import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.message.ParameterizedMessage;

public class Diagnostic extends AbstractLogger {

	protected Diagnostic(String productName, String moduleName) {
		super(Dimension.DIAGNOSTIC, productName, moduleName);
		this.productName = productName;
		this.moduleName = moduleName;
	}

	public class Builder extends AbstractLoggerBuilder<Diagnostic.Builder> {

		public Builder() {
		}

		public Builder(String productName, String moduleName, Level level, Throwable t, String callerName) {
			super(productName, moduleName, level, t, callerName);
		}

		/**
		 * These overrides only narrow the return type to Diagnostic.Builder, so chained calls keep
		 * access to methods declared here.
		 */
		@Override
		public Builder msg(String text, Throwable t) {
			return (Builder) super.msg(text, t);
		}

		@Override
		public Builder forComp(String componentName) {
			return (Builder) super.forComp(componentName);
		}

		@Override
		public Builder forComp(Class<?> c) {
			return (Builder) super.forComp(c);
		}

		@Override
		public Builder code(int code) {
			return (Builder) super.code(code);
		}

		/**
		 * Adds a tag with neither key nor label, which flatten prints as just the quoted text.
		 */
		@Deprecated
		public Builder tag(String text) {
			if (enabled) {
				line.tag(text);
			}
			return this;
		}

		@Override
		public void log() {
			if (!enabled) {
				return;
			}
			MDC.put("PID", getPid());
			// The throwable's message is recorded as an exception tag, and the throwable itself is
			// also passed to the log call below.
			if (t != null) {
				tag("exception", t.getMessage());
			}

			if (this.text != null && this.text.length() > 0) {
				line.tag("msg", this.text);
			}

			// A code of 0 is treated as absent. Any other code is zero-padded to eight digits, so
			// 42 becomes "00000042".
			if (code != 0) {
				line.tagToFront("code", String.format("%08d", code));
			}

			// resolve the caller from the stack depth unless one was given
			String callername = "N/A".equals(this.callerName) ? getCallerName(callerDepth) : this.callerName;
			// Front insertions reverse their order, so the finished line starts uuid, dim=D,
			// level, comp, cn, code, followed by the remaining tags.
			line.tagToFront("cn", callername);
			line.tagToFront("comp", assemble());
			line.tagToFront("level", level);
			line.tagToFront("dim", "D");
			// Uses the thread's ThreadContext uuid when set, so records can be correlated;
			// otherwise a generated GUID is used.
			String tracerID = ThreadContext.get("uuid");
			if (tracerID != null) {
				line.tagToFront("uuid", tracerID);
			} else {
				line.tagToFront("uuid", GuidGenerator.generate());
			}
			String flatLine = line.flatten();
			// Only INFO, DEBUG and TRACE are handled. A builder carrying any other level throws a
			// RuntimeException instead of logging.
			switch (level) {
			case INFO:
				logInfo(flatLine, t);
				break;
			case DEBUG:
				logDebug(flatLine, t);
				break;
			case TRACE:
				logTrace(flatLine, t);
				break;
			default:
				throw new RuntimeException("Unsupported log level " + level);
			}
		}

		/**
		 * Bypasses the Line entirely, so no tags are written. Nothing is logged when both text and
		 * throwable are null.
		 */
		private void write() {
			if (!enabled) {
				return;
			}
			MDC.put("PID", getPid());
			if (text == null && t == null) {
				return;
			}
			switch (level) {
			case INFO:
				logInfo(text, t);
				break;
			case DEBUG:
				logDebug(text, t);
				break;
			case TRACE:
				logTrace(text, t);
				break;
			default:
				throw new RuntimeException("Unsupported log level " + level);
			}
		}

		/**
		 * The component segment is added only when set: prefix P, product "pay", module "api" and
		 * component "db" give "P-pay-api-db".
		 */
		private String assemble() {
			StringBuffer buffer = new StringBuffer(_defprefix);
			buffer.append("-").append(productName);
			buffer.append("-").append(moduleName);
			if (componentName != null) {
				buffer.append("-").append(componentName);
			}
			return buffer.toString();
		}

	}

	/*************************************************************
	 * DIAGNOSTIC TRACE
	 *************************************************************/
	public void trace(String text) {
		prepareTrace(text).write();
	}

	public void trace(String text, Object... args) {
		prepareTrace(ParameterizedMessage.format(text, args)).write();
	}

	public void trace(Throwable t) {
		prepareTrace(t.getMessage(), t).write();
	}

	public Diagnostic.Builder prepareTrace() {
		return init(Level.TRACE, "", (Throwable) null);
	}

	public Diagnostic.Builder prepareTrace(String text) {
		return init(Level.TRACE, text, (Throwable) null);
	}

	public Diagnostic.Builder prepareTrace(String text, Object... params) {
		return init(Level.TRACE, ParameterizedMessage.format(text, params), (Throwable) null);
	}

	public Diagnostic.Builder prepareTrace(String text, Throwable t) {
		return init(Level.TRACE, text, t);
	}

	/*************************************************************
	 * DIAGNOSTIC DEBUG
	 *************************************************************/
	public void debug(String text) {
		prepareDebug(text).write();
	}

	public void debug(String text, Object... args) {
		prepareDebug(ParameterizedMessage.format(text, args)).write();
	}

	public void debug(Throwable t) {
		prepareDebug(t.getMessage(), t).write();
	}

	public Diagnostic.Builder prepareDebug() {
		return init(Level.DEBUG, "", (Throwable) null);
	}

	public Diagnostic.Builder prepareDebug(String text) {
		return init(Level.DEBUG, text, (Throwable) null);
	}

	public Diagnostic.Builder prepareDebug(String text, Object... args) {
		return init(Level.DEBUG, ParameterizedMessage.format(text, args), (Throwable) null);
	}

	public Diagnostic.Builder prepareDebug(String text, Throwable t) {
		return init(Level.DEBUG, text, t);
	}

	/*************************************************************
	 * DIAGNOSTIC INFO
	 *************************************************************/

	public void info(String text) {
		// Checking isInfoEnabled here avoids building the builder when INFO is off; init repeats
		// the same check.
		if (isInfoEnabled()) {
			prepareInfo(text).write();
		}
	}

	public void info(String text, Object... args) {
		// The arguments are formatted only after the check, so nothing is formatted when INFO is
		// off.
		if (isInfoEnabled()) {
			prepareInfo(ParameterizedMessage.format(text, args)).write();
		}
	}

	/**
	 * t.getMessage() becomes the text. A throwable without a message therefore gets no msg, but
	 * write still logs it because t is set.
	 */
	public void info(Throwable t) {
		prepareInfo(t.getMessage(), t).write();
	}

	public Diagnostic.Builder prepareInfo() {
		return init(Level.INFO, "", (Throwable) null);
	}

	public Diagnostic.Builder prepareInfo(String text) {
		return init(Level.INFO, text, (Throwable) null);
	}

	public Diagnostic.Builder prepareInfo(String text, Object... args) {
		return init(Level.INFO, ParameterizedMessage.format(text, args), (Throwable) null);
	}

	public Diagnostic.Builder prepareInfo(String text, Throwable t) {
		return init(Level.INFO, text, t);
	}

	/*************************************************************
	 * IS LOG X ENABLED?
	 *************************************************************/

	public boolean isInfoEnabled() {
		return isEnabled(Level.INFO);
	}

	public boolean isDebugEnabled() {
		return isEnabled(Level.DEBUG);
	}

	public boolean isTraceEnabled() {
		return isEnabled(Level.TRACE);
	}

	/*************************************************************
	 * INIT
	 *************************************************************/
	private Diagnostic.Builder init(Level level, String text, Throwable t) {
		return init(level, text, t, "N/A");
	}

	private Diagnostic.Builder init(Level level, String text, Throwable t, String callerName) {
		/**
		 * Returns a fast noop builder if it isn't enabled
		 */
		if (!isEnabled(level)) {
			return new Builder();
		}
		Builder builder = new Builder(productName, moduleName, level, t, callerName);
		// Null or empty text is never passed to msg, so prepareInfo() and the like start with no
		// message, and log() adds no msg tag unless one is set later.
		if (text != null && text.length() > 0) {
			builder.msg(text);
		}
		return builder;
	}

	private void infoLogInternal(List<Line.Entry> tags, String text, Throwable t) {
		// The caller name is taken at a fixed depth of 3, so the public *Log methods must call
		// this directly; an extra layer would name a different frame.
		Diagnostic.Builder builder = init(Level.INFO, text, t, getCallerName(3));
		if (tags != null) {
			// Tags are appended in list order with their labels. log() then puts the msg tag after
			// them and the fixed tags ahead of them.
			tags.stream().forEach(tag -> {
				builder.tag(tag.getLabel(), tag.getKey(), tag.getValue());
			});
		}
		builder.log();
	}

	private void debugLogInternal(List<Line.Entry> tags, String text, Throwable t) {
		Diagnostic.Builder builder = init(Level.DEBUG, text, t, getCallerName(3));
		if (tags != null) {
			tags.stream().forEach(tag -> {
				builder.tag(tag.getLabel(), tag.getKey(), tag.getValue());
			});
		}
		builder.log();
	}

	private void traceLogInternal(List<Line.Entry> tags, String text, Throwable t) {
		Diagnostic.Builder builder = init(Level.TRACE, text, t, getCallerName(3));

		if (tags != null) {
			tags.stream().forEach(tag -> {
				builder.tag(tag.getLabel(), tag.getKey(), tag.getValue());
			});
		}
		builder.log();
	}

	/****
	 * InfoLog
	 ********************************************************************/
	public void infoLog(List<Line.Entry> tags, String text) {
		infoLogInternal(tags, text, (Throwable) null);
	}

	public void infoLog(List<Line.Entry> tags, String text, Throwable t) {
		infoLogInternal(tags, text, t);
	}

	/**
	 * With a single Throwable as the extra argument, Java picks the Throwable overload before any
	 * varargs one, so only other argument lists reach this path. format fills "{}" placeholders:
	 * "id {}" with 7 gives "id 7".
	 */
	public void infoLog(List<Line.Entry> tags, String text, Object... params) {
		infoLogInternal(tags, ParameterizedMessage.format(text, params), (Throwable) null);
	}

	/****
	 * TraceLog
	 ********************************************************************/
	public void traceLog(List<Line.Entry> tags, String text) {
		traceLogInternal(tags, text, (Throwable) null);
	}

	public void traceLog(List<Line.Entry> tags, String text, Throwable t) {
		traceLogInternal(tags, text, t);
	}

	public void traceLog(List<Line.Entry> tags, String text, Object... params) {
		traceLogInternal(tags, ParameterizedMessage.format(text, params), (Throwable) null);
	}

	/****
	 * DebugLog
	 ********************************************************************/
	public void debugLog(List<Line.Entry> tags, String text) {
		debugLogInternal(tags, text, (Throwable) null);
	}

	public void debugLog(List<Line.Entry> tags, String text, Throwable t) {
		debugLogInternal(tags, text, t);
	}

	public void debugLog(List<Line.Entry> tags, String text, Object... args) {
		debugLogInternal(tags, ParameterizedMessage.format(text, args), (Throwable) null);
	}

}
