/*
 * Base for the tracer classes. The constructor binds alert and diagnostic loggers to module
 * REGISTER of product TRACER, replaceUIID sets or clears a log4j ThreadContext entry, and getEnv
 * resolves a setting from several sources.
 */
package com.fendenor.tracer;

import com.fendenor.logger.Logger;
import com.fendenor.logger.alert.Alert;
import com.fendenor.logger.diagnostics.Diagnostic;

import org.apache.logging.log4j.ThreadContext;

public abstract class AbstractTracer {
	protected Diagnostic loggerDiag;
	protected Alert loggerAlert;

	protected AbstractTracer() {
		String productName = "TRACER";
		String moduleName = "REGISTER";
		loggerAlert = Logger.forAlert().forModule(productName, moduleName);
		loggerDiag = Logger.forDiagnostic().forModule(productName, moduleName);
	}

	protected void replaceUIID(String key, String value) {
		if (value == null) {
			ThreadContext.remove(key);
		} else {
			ThreadContext.put(key, value);
		}
	}

	protected static String getEnv(String key, String defaultValue) {
		String ret = System.getProperty(key);
		if (ret != null) {
			return ret;
		}
		ret = System.getenv().get(key);
		if (ret != null) {
			return ret;
		}
		// Example for key temn.tracer.port: the system property is tried first, then the
		// environment variable temn.tracer.port, then TEMN_TRACER_PORT, and otherwise the default
		// is returned.
		ret = System.getenv().get(key.toUpperCase().replace(".", "_"));
		if (ret != null) {
			return ret;
		}
		return defaultValue;
	}
}
