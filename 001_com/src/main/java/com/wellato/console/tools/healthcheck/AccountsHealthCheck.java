/*
 * Probes the accounts health_check URL; cloud instances skip the probe and report Not Checked.
 */
package com.wellato.console.tools.healthcheck;

import com.wellato.console.tools.api.InstanceInfo;

class AccountsHealthCheck extends ComponentHealthCheck {

	public AccountsHealthCheck(InstanceInfo mfInstanceInfo) {
		super("Console/Accounts", mfInstanceInfo.getAccountsUrlWithContextPath(), "health_check",
				mfInstanceInfo.isCloudInstance());
	}

}
