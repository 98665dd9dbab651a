package com.wellato.console.tools.healthcheck;

class EngagementHealthCheck extends ComponentHealthCheck {

	public EngagementHealthCheck(String adminConsole) {
		// Built from the "kpns" admin_consoles entry and always checked.
		super("Engagement", adminConsole, "service/healthcheck/json", false);
	}

}
