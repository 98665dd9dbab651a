/*
 * Chooses the TracerRegistry to use. getRegistry asks ServiceLoader for every implementation and
 * returns the first whose provider name matches temn.tracer.provider, ignoring case. If none
 * matches, it builds a new OpenTelemetryRegistry, and each call does a fresh lookup.
 */
package com.fendenor.tracer;

import com.fendenor.logger.Logger;
import com.fendenor.logger.diagnostics.Diagnostic;
import com.fendenor.tracer.opentelemetry.OpenTelemetryRegistry;

import java.util.ServiceLoader;

public class FactoryRegistry {
	private static final Diagnostic loggerDiag = Logger.forDiagnostic().forModule("TRACER", "REGISTER");

	private FactoryRegistry() {
	}

	protected static TracerRegistry getRegistry() {

		ServiceLoader<TracerRegistry> loader = ServiceLoader.load(TracerRegistry.class);
		String providerName = AbstractTracer.getEnv("temn.tracer.provider", "opentelemetry");

		for (TracerRegistry registry : loader) {
			// With the default value opentelemetry, a registered OpenTelemetryRegistry matches
			// here through its getProviderName.
			if (registry.getProviderName().equalsIgnoreCase(providerName)) {
				loggerDiag.prepareDebug().msg("Using TracerRegistry implementation: " + registry.getClass().getName())
						.log();
				return registry;
			}
		}

		TracerRegistry registry = new OpenTelemetryRegistry();
		loggerDiag.prepareDebug().msg("Using Default TracerRegistry implementation: " + registry.getClass().getName())
				.log();

		return registry;
	}
}
