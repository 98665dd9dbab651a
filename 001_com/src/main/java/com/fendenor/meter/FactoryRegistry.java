/*
 * Picks the TemnMeter implementation for a product. It reads the provider name (default
 * "opentelemetry"), walks the ServiceLoader-discovered implementations, and initialises and
 * returns the first one whose getProviderName matches case-insensitively. If none matches, it
 * initialises and returns a new OpenTelemetryRegistry.
 */
package com.fendenor.meter;

import com.fendenor.logger.Logger;
import com.fendenor.logger.diagnostics.Diagnostic;
import com.fendenor.meter.impl.OpenTelemetryRegistry;

import java.util.ServiceLoader;

public class FactoryRegistry {
	private static final Diagnostic loggerDiag = com.fendenor.logger.Logger.forDiagnostic().forModule("METER","REGISTER");
	
	private FactoryRegistry() {
		// private constructor
	}

	public static TemnMeter getRegistry (String productName) {
		String providerName = AbstractRegistry.getEnv("temn.meter.provider", "opentelemetry");
		// A fresh ServiceLoader is created on each call, so each call instantiates new provider
		// objects and initialises a new registry.
		ServiceLoader<TemnMeter> loader = ServiceLoader.load(TemnMeter.class);
		for (TemnMeter registry : loader) {
			if (registry.getProviderName().equalsIgnoreCase(providerName)) {
				loggerDiag.prepareDebug().msg("Using TemnMeter implementation: "+registry.getClass().getName()).log();
				registry.init(productName);
				return registry;
			}
		}

		// use default TemnMeter implementation if provider not found
		TemnMeter meter = new OpenTelemetryRegistry();
		loggerDiag.prepareDebug().msg("Using Default TemnMeter implementation: "+meter.getClass().getName()).log();
		meter.init(productName);
		return meter;
	}

}
