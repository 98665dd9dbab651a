package com.fendenor.meter;

import com.fendenor.logger.Logger;
import com.fendenor.logger.alert.Alert;
import com.fendenor.logger.diagnostics.Diagnostic;

/**
 * Base of the TemnMeter providers: settings lookup, the process id and the registration log of
 * each metric.
 */
public abstract class AbstractRegistry {
	protected Diagnostic loggerDiag;
	protected Alert loggerAlert;

	protected AbstractRegistry() {
		String productName = "METER";
		String moduleName = "REGISTER";
		loggerAlert = Logger.forAlert().forModule(productName, moduleName);
		loggerDiag = Logger.forDiagnostic().forModule(productName, moduleName);
	}

	/**
	 * Checks a system property, then an environment variable of the same name, then its upper-case
	 * underscore form, e.g. temn.meter.provider becomes TEMN_METER_PROVIDER.
	 */
	protected static String getEnv(String key, String defaultValue) {
		String ret = System.getProperty(key);
		if (ret != null) {
			return ret;
		}
		ret = System.getenv().get(key);
		if (ret != null) {
			return ret;
		}
		ret = System.getenv().get(key.toUpperCase().replace(".", "_"));
		if (ret != null) {
			return ret;
		}
		return defaultValue;
	}

	protected long getPID() {
		return ProcessHandle.current().pid();
	}

	/**
	 * Records that the metric object backing the given id was created under the domain.
	 */
	protected void register(Object metric, String domain, TemnMetricId metricId) {
		loggerDiag.prepareDebug("Registered " + metric.getClass().getSimpleName() + " " + domain + ":" + metricId).log();
	}
}
