/*
 * Prints a status JSON object to the console. It prints a blank line, a header and an OVERALL
 * line, then visits each entry of the platforms array and prints one line for each form factor
 * that the ANDROID and IOS objects inside that entry report. Every status line uses the padded
 * label format, so the colons line up at column 31.
 */
package com.wellato.console.tools.build;

import com.wellato.console.tools.util.ConsoleLogger;

import org.json.JSONArray;
import org.json.JSONObject;

class BuildLogger {

	void extractAndLogBuildStatusFromStatusJSON(JSONObject jsonBuildStatusObject) {
		// Empty line first, so the status block stands apart from earlier output.
		ConsoleLogger.log("");
		ConsoleLogger.log(BuildConstants.BUILD_STATUS_MESSAGE);
		ConsoleLogger.logStep(String.format(BuildConstants.BUILD_LOG_PADDED_FORMAT, BuildConstants.OVERALL,
				jsonBuildStatusObject.getString(BuildConstants.STATUS)));

		JSONArray buildArtifactsDetailsArray = jsonBuildStatusObject.getJSONArray(BuildConstants.PLATFORMS);
		// An entry may hold an ANDROID object, an IOS object, both or neither; each one present is
		// logged, ANDROID first.
		for (int artifactIndex = 0; artifactIndex < buildArtifactsDetailsArray.length(); artifactIndex++) {
			JSONObject buildArtifactsDetails = buildArtifactsDetailsArray.getJSONObject(artifactIndex);
			if (buildArtifactsDetails.has(BuildPlatform.ANDROID.toString())) {
				logPlatformSpecificStatus(buildArtifactsDetails.getJSONObject(BuildPlatform.ANDROID.toString()));
			}
			if (buildArtifactsDetails.has(BuildPlatform.IOS.toString())) {
				logPlatformSpecificStatus(buildArtifactsDetails.getJSONObject(BuildPlatform.IOS.toString()));
			}
		}
	}

	/**
	 * A true universal flag prints one line and returns, so the mobile and tablet flags are never
	 * read. Otherwise mobile and tablet are checked on their own, so both can print: with
	 * universal false, mobile true and tablet true, the output is "<platformType> MOBILE" and then
	 * "<platformType> TABLET", each with its status. A missing flag key throws JSONException.
	 */
	private void logPlatformSpecificStatus(JSONObject buildArtifactsDetails) {
		if (buildArtifactsDetails.getBoolean(BuildConstants.UNIVERSAL_FLAG)) {
			ConsoleLogger.logStep(String.format(BuildConstants.BUILD_LOG_PADDED_FORMAT, buildArtifactsDetails
					.getString(BuildConstants.PLATFORM_TYPE) + " " + BuildFormFactor.UNIVERSAL.toString(),
					buildArtifactsDetails.getString(BuildConstants.UNIVERSAL_STATUS)));
			return;
		} else if (buildArtifactsDetails.getBoolean(BuildConstants.MOBILE_FLAG)) {
			ConsoleLogger.logStep(String.format(BuildConstants.BUILD_LOG_PADDED_FORMAT, buildArtifactsDetails
					.getString(BuildConstants.PLATFORM_TYPE) + " " + BuildFormFactor.MOBILE.toString(),
					buildArtifactsDetails.getString(BuildConstants.MOBILE_STATUS)));
		}

		if (buildArtifactsDetails.getBoolean(BuildConstants.TABLET_FLAG)) {
			ConsoleLogger.logStep(String.format(BuildConstants.BUILD_LOG_PADDED_FORMAT, buildArtifactsDetails
					.getString(BuildConstants.PLATFORM_TYPE) + " " + BuildFormFactor.TABLET.toString(),
					buildArtifactsDetails.getString(BuildConstants.TABLET_STATUS)));
		}
	}
}
