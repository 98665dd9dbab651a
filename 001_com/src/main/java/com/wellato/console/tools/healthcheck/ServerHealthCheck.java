/*
 * Probes a server admin console at healthcheck?output=json, never skipped.
 */
package com.wellato.console.tools.healthcheck;

class ServerHealthCheck extends ComponentHealthCheck {

	public ServerHealthCheck(String adminConsole) {
		super("Server", adminConsole, "healthcheck?output=json", false);
	}

}
