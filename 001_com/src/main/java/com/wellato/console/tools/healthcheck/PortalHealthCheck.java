/*
 * Probes the console portal health_check URL, reads pass or fail from the portal field, and also
 * records the reported version in HealthCheckInfo.
 */
package com.wellato.console.tools.healthcheck;

import com.wellato.console.tools.api.HealthCheckInfo;
import com.wellato.console.tools.api.InstanceInfo;

import org.json.JSONObject;

class PortalHealthCheck extends ComponentHealthCheck {

	public PortalHealthCheck(InstanceInfo mfInstanceInfo) {
		super("Console/Portal", mfInstanceInfo.getConsoleUrlWithContextPath(), "health_check", false);
	}

	// The portal reports its status under "portal" rather than "healthCheck"
	@Override
	protected String getHealthCheckFieldName() {
		return "portal";
	}

	@Override
	protected void populateHealthCheckResponse(JSONObject json, HealthCheckInfo hcInfo) {
		// A missing version field throws JSONException, which check records as an invalid JSON
		// failure.
		super.populateHealthCheckResponse(json, hcInfo);
		hcInfo.setMobileFabricVersion(json.getString("version"));
	}

}
