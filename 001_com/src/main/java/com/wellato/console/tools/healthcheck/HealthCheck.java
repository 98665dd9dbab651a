/*
 * Builds the arrays of component checks and runs them against one HealthCheckInfo. Console and
 * identity checks come from instance settings, while environment checks come from the
 * admin_consoles map in the environment details. The public checkComponents supplies a real HTTP
 * GET through RestHelper. The package-level overload takes any GET caller and runs the checkers in
 * array order.
 */
package com.wellato.console.tools.healthcheck;

import com.wellato.console.tools.api.HealthCheckInfo;
import com.wellato.console.tools.api.InstanceInfo;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.RestHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

public final class HealthCheck {

	/**
	 * The array order is identity, portal, workspace, accounts, devportal, and checkComponents
	 * runs the checks in that order.
	 */
	public static ComponentHealthCheck[] getConsoleAndIdentityComponents(InstanceInfo mfInstanceInfo) {
		ComponentHealthCheck[] checkers = new ComponentHealthCheck[] { new IdentityHealthCheck(mfInstanceInfo),
				new PortalHealthCheck(mfInstanceInfo), new WorkspaceHealthCheck(mfInstanceInfo),
				new AccountsHealthCheck(mfInstanceInfo), new DevportalHealthCheck(mfInstanceInfo) };
		return checkers;
	}

	public static ComponentHealthCheck[] getEnvironmentComponents(JSONObject envDetails, boolean isCloud) {
		JSONObject adminConsoles = envDetails.getJSONObject("admin_consoles");
		List<ComponentHealthCheck> checks = new ArrayList<>();
		// Keys are matched ignoring case, and keys that match none of the five names are skipped,
		// so a map with no known keys gives an empty array.
		for (String name : adminConsoles.keySet()) {
			if ("server".equalsIgnoreCase(name)) {
				checks.add(new ServerHealthCheck(adminConsoles.getString(name)));
			} else if ("kpns".equalsIgnoreCase(name)) {
				checks.add(new EngagementHealthCheck(adminConsoles.getString(name)));
			} else if ("emm".equalsIgnoreCase(name)) {
				checks.add(new ManagementHealthCheck(adminConsoles.getString(name), isCloud));
			} else if ("sync".equalsIgnoreCase(name)) {
				checks.add(new SyncHealthCheck(adminConsoles.getString(name), isCloud));
			} else if ("logic".equalsIgnoreCase(name)) {
				checks.add(new LogicHealthCheck(adminConsoles.getString(name)));
			}
		}
		return checks.toArray(new ComponentHealthCheck[0]);
	}

	public static void checkComponents(ComponentHealthCheck[] checkers, HealthCheckInfo hcInfo)
			throws MobileFabricException {
		// Each GET goes through RestHelper.getContentOnSuccess, and check then parses the body it
		// returns.
		checkComponents(checkers, hcInfo, new ComponentHealthCheck.SimpleGetCaller() {
			@Override
			public String makeGetCall(String url) throws MobileFabricException {
				return RestHelper.getContentOnSuccess(new HttpGet(url), null, null, "health check");
			}
		});
	}

	static void checkComponents(ComponentHealthCheck[] checkers, HealthCheckInfo hcInfo,
			ComponentHealthCheck.SimpleGetCaller getCaller) throws MobileFabricException {
		// check records JSON and fetch failures itself, so one failing component does not stop the
		// loop.
		for (ComponentHealthCheck checker : checkers) {
			checker.check(hcInfo, getCaller);
		}
	}

	private HealthCheck() {
	}

}
