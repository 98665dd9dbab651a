/*
 * Probes a management admin console at healthcheck, never skipped.
 */
package com.wellato.console.tools.healthcheck;

class ManagementHealthCheck extends ComponentHealthCheck {

	public ManagementHealthCheck(String adminConsole, boolean isCloud) {
		super("Management", dropContextPathIfCloud(adminConsole, isCloud), "healthcheck", false);
	}

	private static String dropContextPathIfCloud(String adminConsole, boolean isCloud) {
		String contextPath = "/mgmt";
		if (isCloud && adminConsole.endsWith(contextPath)) {
			return adminConsole.substring(0, adminConsole.length() - contextPath.length());
		}
		return adminConsole;
	}

}
