/*
 * Probes identity at v1/manage/checkhealth; on cloud instances the probe is skipped and reported
 * as Not Checked.
 */
package com.wellato.console.tools.healthcheck;

import com.wellato.console.tools.api.InstanceInfo;

class IdentityHealthCheck extends ComponentHealthCheck {

	public IdentityHealthCheck(InstanceInfo mfInstanceInfo) {
		super("Identity", mfInstanceInfo.getIdentityUrlWithContextPath(), "v1/manage/checkhealth",
				mfInstanceInfo.isCloudInstance());
	}

}
