package com.wellato.console.tools.healthcheck;

import com.wellato.console.tools.api.InstanceInfo;

public class DevportalHealthCheck extends ComponentHealthCheck {

	public DevportalHealthCheck(InstanceInfo mfinstanceInfo) {
		// Skipped whenever the devportal is not configured, cloud or not.
		super("Console/Devportal", mfinstanceInfo.getDevportalUrlWithContextPath(), "healthcheck",
				!mfinstanceInfo.isDevportalConfigured());
	}

}
