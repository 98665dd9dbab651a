/*
 * Probes a logic admin console at api/v1/healthcheck, never skipped.
 */
package com.wellato.console.tools.healthcheck;

class LogicHealthCheck extends ComponentHealthCheck {

	public LogicHealthCheck(String adminConsole) {
		super("Logic", adminConsole, "api/v1/healthcheck", false);
	}

}
