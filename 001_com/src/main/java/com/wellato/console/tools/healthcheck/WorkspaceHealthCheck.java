/*
 * Probes the console workspace at api/v1/healthcheck under its context path; it is never skipped.
 */
package com.wellato.console.tools.healthcheck;

import com.wellato.console.tools.api.InstanceInfo;

class WorkspaceHealthCheck extends ComponentHealthCheck {

	public WorkspaceHealthCheck(InstanceInfo mfInstanceInfo) {
		super("Console/Workspace", mfInstanceInfo.getWorkspaceUrlWithContextPath(), "api/v1/healthcheck", false);
	}

}
