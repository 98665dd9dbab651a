/*
 * Probes a sync admin console only on cloud; otherwise it is reported as Not Checked.
 */
package com.wellato.console.tools.healthcheck;

class SyncHealthCheck extends ComponentHealthCheck {

	public SyncHealthCheck(String adminConsole, boolean isCloud) {
		super("Sync", adminConsole, "healthcheck?output=json", !isCloud);
	}

}
