package com.wellato.console.tools.build;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;

import java.io.IOException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Handles fetching the status JSON from the url after checking its status.
 * <p>
 * In case of <strong>NOT_STARTED</strong> or inconsistent status :
 * <ul>
 * <li>Poll using the url passed</li>
 * </ul>
 * In case of <strong>IN_PROGRESS</strong> poll status is used to:
 * <ul>
 * <li>Refresh status url in a timely manner</li>
 * <li>Check if the timeout has reached</li>
 * <li>Poll using build status url</li>
 * </ul>
 */
class BuildStatusPoller {

	/**
	 * Matches the width of "%3d seconds": 3 digits plus 8 characters gives 11 backspaces.
	 */
	private static final int CHARS_TO_BE_DELETED_TO_CLEAN_UP_COUNTDOWN = 11;
	private int countDown;
	private int maxPollTimeoutInMinutes;
	private int statusUrlRefreshTimeoutInMinutes;
	private long statusUrlElapsedTime;
	private long startTime;

	/**
	 * countDown is the number of seconds shown and waited before each status fetch.
	 */
	BuildStatusPoller(int countDown,
					  int maxPollTimeoutInMinutes,
					  int statusUrlRefreshTimeoutInMinutes) {

		this.countDown = countDown;
		this.maxPollTimeoutInMinutes = maxPollTimeoutInMinutes;
		this.statusUrlRefreshTimeoutInMinutes = statusUrlRefreshTimeoutInMinutes;
	}

	/**
	 * Polls the status JSON url until the build is no longer waiting to start or in progress.
	 * Status url is refreshed if its time exceeded
	 * 
	 * @param statusJSONUrl the url to be used for polling
	 * @param buildContext build context
	 * @return final JSONObject fetched when the status changed from IN_PROGRESS to something else
	 * @throws MobileFabricException in case polling cannot be done
	 */
	JSONObject poll(String statusJSONUrl, BuildContext buildContext) throws MobileFabricException {

		try {
			return pollCore(statusJSONUrl, buildContext);
		} catch (Exception ex ) {
			throw new MobileFabricException("Build polling got interrupted. " + ex.getMessage());
		}
	}

	/**
	 * startTime and statusUrlElapsedTime are instance fields reset on each call, so one instance
	 * should run one poll at a time.
	 */
	private JSONObject pollCore(String statusJSONUrl, BuildContext buildContext) throws IOException, MobileFabricException {

		BuildStatus					initalStatus			= BuildStatus.NOT_STARTED;
		BuildStatus					buildStatus				= initalStatus;
		JSONObject					statusJSON				= null;
		BuildArtifactsDownloadManager buildArtifactsDownloadManager = new BuildArtifactsDownloadManager();
		BuildLogger 				buildLogger				= new BuildLogger();
		startTime									= System.currentTimeMillis();
		// The url is only refreshed after a full refresh interval has passed since polling began.
		statusUrlElapsedTime        = startTime;

		// Any failure to fetch or parse the status counts as not started and is retried until the
		// max poll time.
		while (buildStatus == BuildStatus.NOT_STARTED) {

			if (isMaxPollTimeoutTimeoutExceeded()) {
				throw new MobileFabricException("Stopped polling for build status as it exceeded timeout. To get the latest build status, try again after some time using \"build-status\" command.");
			}
			try {
				showCountDown();
				statusJSON = buildArtifactsDownloadManager.getStatusJSON(new URL(statusJSONUrl));
				buildLogger.extractAndLogBuildStatusFromStatusJSON(statusJSON);
				buildStatus = BuildStatus.fromString(statusJSON.getString("status"));
			} catch (Exception e) {
				ConsoleLogger.log("");
				ConsoleLogger.log("Build not started");
			}
		}

		// Both loops share one deadline measured from startTime; any status other than NOT_STARTED
		// and IN_PROGRESS ends polling.
		while (buildStatus == BuildStatus.IN_PROGRESS) {

			if (isMaxPollTimeoutTimeoutExceeded()) {
				throw new MobileFabricException("Stopped polling for build status as it exceeded timeout. To get the latest build status, try again after some time using \"build-status\" command.");
			}
			// Refreshing happens only while in progress, and the timer resets before the request,
			// so a failure still ends polling.
			if (isStatusUrlRefreshTimeoutTimeoutExceeded()) {
				statusUrlElapsedTime = System.currentTimeMillis();

				try {
					ConsoleLogger.log("Refreshing status.json url.");
					String response = buildContext.getBuildAPIGateway().getStatusUrl(buildContext);
					@SuppressWarnings("resource")
					JSONObject statusResponseAsJSON = new JSONObject(response);
					ConsoleLogger.log("Build status url refreshed successfully");
					statusJSONUrl = statusResponseAsJSON.getString("status_url");
				} catch (Exception ex) {
					throw new MobileFabricException(String.format("Failed to refresh status.json url: %s", ex.getMessage()));
				}
			}
			showCountDown();
			// Unlike the first loop, fetch or parse errors here are not retried and end the poll.
			statusJSON = buildArtifactsDownloadManager.getStatusJSON(new URL(statusJSONUrl));

			buildLogger.extractAndLogBuildStatusFromStatusJSON(statusJSON);
			buildStatus = BuildStatus.fromString(statusJSON.getString("status"));
		}
		return statusJSON;
	}

	/**
	 * With countDown 5 it prints 5 down to 0 with five pauses of 901 + 99 ms, so about 5 seconds
	 * in all.
	 */
	private void showCountDown() throws MobileFabricException {

		ConsoleLogger.logInline("Checking for build status in: ");
		int seconds = countDown;
		try {
			while (seconds >= 0) {
				ConsoleLogger.logInline(String.format("%3d seconds", seconds));
				// Remove the last instance of sleep as it will be followed by
				// print
				// of seconds and the sleep will end.
				if (seconds == 0) {
					seconds--;
					continue;
				}
				clearCountDown();
				Thread.sleep(901);
				seconds--;
			}
		} catch (InterruptedException e) {
			ConsoleLogger.log("");
			throw new MobileFabricException("Build polling interrupted");
		}
	}

	private void clearCountDown() throws InterruptedException {

		for (int cursorIdx = 0; cursorIdx < CHARS_TO_BE_DELETED_TO_CLEAN_UP_COUNTDOWN; cursorIdx++) {
			ConsoleLogger.logInline("\b");
		}
		// Together with the 901 ms sleep in showCountDown, each countdown step lasts 1000 ms.
		Thread.sleep(99);
	}

	private boolean isMaxPollTimeoutTimeoutExceeded() {

		// With maxPollTimeoutInMinutes 30, polling stops once more than 1,800,000 ms have passed.
		return System.currentTimeMillis() - startTime > maxPollTimeoutInMinutes * 60 * 1000;
	}

	private boolean isStatusUrlRefreshTimeoutTimeoutExceeded() {

		return System.currentTimeMillis() - statusUrlElapsedTime > statusUrlRefreshTimeoutInMinutes * 60 * 1000;
	}
}
