/*
 * Writes audit records at INFO level through builders that either log the bare message text or
 * assemble a tagged line. info() goes prepareInfo, then Builder.write, and emits only the text.
 * infoLog() copies caller-supplied tags into a builder and calls Builder.log, which adds
 * identifying tags before flattening the Line. Builder is a non-static inner class, so it can only
 * be created through an Audit instance.
 */
package com.fendenor.logger.audit;

import com.fendenor.logger.AbstractLogger;
import com.fendenor.logger.AbstractLoggerBuilder;
import com.fendenor.logger.Dimension;
import com.fendenor.logger.data.Line;
import com.fendenor.logger.logging.facade.MDC;
import com.fendenor.logger.utils.GuidGenerator;

import java.util.List;

import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.message.ParameterizedMessage;

public class Audit extends AbstractLogger {
	protected Audit(String productName, String moduleName) {
		super(Dimension.AUDIT, productName, moduleName);
		this.productName = productName;
		this.moduleName = moduleName;
	}

	public class Builder extends AbstractLoggerBuilder<Audit.Builder> {
		public Builder() {
		}

		public Builder(String productName, String moduleName, String callerName) {
			super(productName, moduleName, callerName);
		}

		public Builder(String productName, String moduleName) {
			super(productName, moduleName);
		}

		/**
		 * Every tagToFront call inserts at index 0, so these tags end up in reverse of their call
		 * order. The finished line reads uuid, dim=T, comp, cn, then the tags already on the line,
		 * with msg last.
		 */
		@Override
		public void log() {
			if (!enabled) {
				return;
			}
			MDC.put("PID", getPid());

			if (this.text != null && this.text.length() > 0) {
				line.tag("msg", this.text);
			}

			// resolve the caller from the stack depth unless one was given
			String callername = "N/A".equals(this.callerName) ? getCallerName(callerDepth) : this.callerName;

			line.tagToFront("cn", callername);
			line.tagToFront("comp", assemble());
			line.tagToFront("dim", "T");
			// The uuid from Log4j's ThreadContext ties this record to others logged on the same
			// thread. When none is set, a freshly generated GUID is used, so each record still
			// carries a uuid.
			String tracerID = ThreadContext.get("uuid");
			if (tracerID != null) {
				line.tagToFront("uuid", tracerID);
			} else {
				line.tagToFront("uuid", GuidGenerator.generate());
			}
			logInfo(line.flatten());
		}

		/**
		 * Logs only the raw text, with no tags at all. A null or empty text writes nothing,
		 * although PID is still put into the MDC.
		 */
		private void write() {
			if (!enabled) {
				return;
			}
			MDC.put("PID", getPid());
			if (this.text != null && this.text.length() > 0) {
				logInfo(this.text);
			}
		}

		/**
		 * For prefix P, product "pay" and module "api" this gives "P-pay-api".
		 */
		private String assemble() {
			StringBuffer buffer = new StringBuffer(_defprefix);
			buffer.append("-").append(productName);
			buffer.append("-").append(moduleName);
			return buffer.toString();
		}

		/**
		 * Puts invocId first and logs the line as it stands, without the uuid, dim, comp and cn
		 * tags that log() adds.
		 */
		@Deprecated
		public void log(String messageId) {
			tagToFront("invocId", messageId);
			logInfo(line.flatten());
		}

		private Audit.Builder tagToFront(String tagName, Object tagValue) {
			line.tagToFront(tagName, tagValue);
			return this;
		}

	}

	/*************************************************************
	 * AuditLog INFO
	 *************************************************************/
	public void info(String text) {
		prepareInfo(text).write();
	}

	public void info(String text, Object... args) {
		prepareInfo(ParameterizedMessage.format(text, args)).write();
	}

	public Audit.Builder prepareInfo() {
		return new Audit.Builder(productName, moduleName);
	}

	public Audit.Builder prepareInfo(String text) {
		Audit.Builder builder = new Audit.Builder(productName, moduleName);
		if (text != null) {
			builder.msg(text);
		}
		return builder;
	}

	public Audit.Builder prepareInfo(String text, Object... args) {
		Audit.Builder builder = new Audit.Builder(productName, moduleName);
		if (text != null) {
			builder.msg(ParameterizedMessage.format(text, args));
		}
		return builder;
	}

	public void infoLog(List<Line.Entry> tags, String text) {
		infoLogInternal(tags, text);
	}

	public void infoLog(List<Line.Entry> tags, String text, Object... args) {
		infoLogInternal(tags, text, args);
	}

	private void infoLogInternal(List<Line.Entry> tags, String text) {
		// The caller name is fixed here from a stack depth of 3. Adding or removing a method
		// between the public infoLog and this point would therefore name a different frame.
		Audit.Builder builder = new Audit.Builder(productName, moduleName, getCallerName(3));

		// WYSIWYG so will allow the component to dictate the tags.
		if (tags != null) {
			// Each entry is copied with its label, key and value, keeping list order. log() then
			// adds the msg tag after them and the fixed tags ahead of them.
			tags.stream().forEach(tag -> {
				builder.tag(tag.getLabel(), tag.getKey(), tag.getValue());
			});
		}
		if (text != null) {
			builder.msg(text);
		}
		builder.log();
	}

	private void infoLogInternal(List<Line.Entry> tags, String text, Object... args) {
		Audit.Builder builder = new Audit.Builder(productName, moduleName, getCallerName(3));
		// WYSIWYG so will allow the component to dictate the tags.
		if (tags != null) {
			tags.stream().forEach(tag -> {
				builder.tag(tag.getLabel(), tag.getKey(), tag.getValue());
			});
		}
		if (text != null) {
			builder.msg(ParameterizedMessage.format(text, args));
		}
		builder.log();
	}

}
