/*
 * Base class for per-component health probes. The constructor fixes a display name and a health
 * URL. check fetches that URL through the GET caller it is given, parses the body as JSON and
 * records a status for the component in the shared HealthCheckInfo. Subclasses change the JSON
 * field that is read, or record extra data, by overriding getHealthCheckFieldName or
 * populateHealthCheckResponse. JSON and fetch failures are caught and recorded as Failed statuses
 * instead of being thrown.
 */
package com.wellato.console.tools.healthcheck;

import com.wellato.console.tools.api.HealthCheckInfo;
import com.wellato.console.tools.api.MobileFabricException;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ComponentHealthCheck {

	private static final Log LOG = LogFactory.getLog(ComponentHealthCheck.class);

	private final String name;

	private final String healthUrl;

	private boolean ignoreCheck;

	protected ComponentHealthCheck(String name, String baseUrl, String apiPath, boolean ignoreCheck) {
		this.name = name;
		this.healthUrl = joinUrl(baseUrl, apiPath);
		this.ignoreCheck = ignoreCheck;
	}

	public String getName() {
		return this.name;
	}

	public String getHealthUrl() {
		return this.healthUrl;
	}

	/**
	 * Lets check use whatever GET implementation the caller passes in.
	 */
	interface SimpleGetCaller {
		String makeGetCall(String url) throws MobileFabricException;
	}

	void check(HealthCheckInfo hcInfo, SimpleGetCaller getCaller) {
		if (ignoreCheck) {
			hcInfo.addComponentStatus(getName(), "Not Checked");
			return;
		}
		// Error text in a status is cut to 50 characters, so a longer body becomes its first 47
		// characters plus "...".
		int maxErrorWidth = 50;
		String response = "";
		try {
			response = getCaller.makeGetCall(getHealthUrl());
			LOG.info("Health Check response of " + getName() + " is: " + response);
			JSONObject json = new JSONObject(response);
			populateHealthCheckResponse(json, hcInfo);
		} catch (JSONException ex) {
			LOG.error("Failed to do health check for " + getName(), ex);
			hcInfo.addComponentStatus(getName(),
					"Failed [Invalid JSON response: '" + StringUtils.abbreviate(response, maxErrorWidth) + "']");
		} catch (MobileFabricException ex) {
			LOG.error("Failed to do health check for " + getName(), ex);
			hcInfo.addComponentStatus(getName(), "Failed [Unable to get response: '"
					+ StringUtils.abbreviate(ex.getMessage(), maxErrorWidth) + "']");
		}
	}

	protected void populateHealthCheckResponse(JSONObject json, HealthCheckInfo hcInfo) {
		List<String> passIndicator = Arrays.asList("PASSED", "OK", "SUCCESS");
		String healthCheck = json.getString(getHealthCheckFieldName());
		// The match ignores case, so "ok" or "Passed" count as a pass; any other value records
		// Failed.
		boolean isPass = passIndicator.contains(healthCheck.toUpperCase());
		hcInfo.addComponentStatus(getName(), isPass ? "Passed" : "Failed");
	}

	private static String joinUrl(String baseUrl, String apiPath) {
		String separator = "/";
		String joinTemplate = "%s" + separator + "%s";
		baseUrl = StringUtils.stripEnd(baseUrl, separator);
		apiPath = StringUtils.stripStart(apiPath, separator);
		return String.format(joinTemplate, baseUrl, apiPath);
	}

	protected String getHealthCheckFieldName() {
		return "healthCheck";
	}

}
