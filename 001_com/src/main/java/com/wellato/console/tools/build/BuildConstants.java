/*
 * Shared string constants for the build tools: console progress and error messages, printf-style
 * formats for aligned status output, and the JSON keys and values that the build code reads and
 * writes. Formats containing %s or %d are meant for String.format. For example,
 * BuildLaunchValidator formats ENVIRONMENT_UNSUPPORTED with the environment name, and BuildLogger
 * pairs OVERALL with BUILD_LOG_PADDED_FORMAT. The private constructor keeps the class from being
 * instantiated, so every member is reached statically from within the package.
 */
package com.wellato.console.tools.build;

final class BuildConstants {

	/**
	 * Private so the class can only act as a holder of static constants.
	 */
	private BuildConstants() {

	}

	/**
	 * Progress messages printed while an operation runs; the ones without a format specifier are
	 * used as they are.
	 */
	static final String UPLOAD_SRC_CODE = "Uploading source code";
	static final String TRIGGERING_BUILD = "Triggering build...";
	static final String CANCELLING_BUILD = "Cancelling build...";
	static final String FETCHING_URL = "Fetching status url...";
	/**
	 * Needs exactly one argument, the build guid, passed through String.format.
	 */
	static final String BUILD_REQUESTED = "Build requested and queued successfully. Build guid: %s";
	static final String INVALID_BUILD_STATUS_FOUND = "Invalid build status found";
	static final String POLLING_INTERRUPTED = "Build polling interrupted";
	/**
	 * Split across two literals only for line length; the two parts join with no gap lost, because
	 * the first part ends in a space.
	 */
	static final String MAX_POLL_TIMEOUT_EXCEEDED = "Stopped polling for build status as it exceeded timeout. To get "
			+ "the latest build status, try again after some time using \"build-status\" command.";
	static final String BUILD_NOT_STARTED = "Build not started";
	static final String BUILD_STATUS_MESSAGE = "Build Status: ";
	static final String CHECKING_BUILD_STATUS = "Checking for build status in: ";
	static final String SRC_UPLOADED_SUCCESSFULLY = "Source code uploaded successfully";
	static final String LOG_PROJECT_NAME = "Project name: %s";
	static final String BUILD_TRIGGERED_SUCCESSFULLY = "Build triggered successfully";
	static final String BUILD_CANCELLED_SUCCESSFULLY = "Build cancelled successfully";
	static final String BUILD_STATUS_URL_FETCHED_SUCCESSFULLY = "Build status url fetched successfully";
	static final String BUILD_STATUS_URL_REFRESHED_SUCCESSFULLY = "Build status url refreshed successfully";
	static final String REFRESHING_STATUS_URL = "Refreshing status.json url.";
	static final String DOWNLOADING_ASSETS = "Downloading assets...";
	static final String DISPLAY_BUILD_ENV_NAME = "Build environment: %s";
	/**
	 * JSON field names and operation identifiers; they must match the keys in the service payloads
	 * exactly, since lookups such as getString fail on any other spelling.
	 */
	static final String UPLOAD_URL = "upload_url";
	static final String UPLOAD_OPERATION_KEY = "upload_project";
	static final String BUILD_OPERATION_KEY = "build_project";
	static final String BUILD_CANCEL_KEY = "cancel_build";
	static final String STATUS_OPERATION_KEY = "build_status";
	static final String DOWNLOAD_S3_KEYS = "download_s3_keys";
	static final String ALLOW_CLOUD_BUILD_KEY = "allow_cloud_build";
	static final String OPERATION_TYPE = "operation_type";
	static final String PROJECT_NAME = "project_name";
	static final String PARAMETERS = "parameters";
	/**
	 * Read by BuildLaunchValidator from the environment details object to get the guid that is
	 * returned for the build.
	 */
	static final String ENVIRONMENT_GUID_KEY = "environment_guid";
	static final String KEY = "key";
	static final String KEYS = "keys";
	static final String VALUE = "value";
	static final String NAME = "name";
	/**
	 * Status JSON fields read by BuildLogger: each per-platform object carries a boolean flag and
	 * a status string for each form factor.
	 */
	static final String UNIVERSAL_FLAG = "universalFlag";
	static final String MOBILE_FLAG = "mobileFlag";
	static final String TABLET_FLAG = "tabletFlag";
	static final String UNIVERSAL_STATUS = "universalStatus";
	static final String MOBILE_STATUS = "mobileStatus";
	static final String TABLET_STATUS = "tabletStatus";
	static final String UNIVERSAL_DOWNLOAD_LINK = "universalDownloadLink";
	static final String MOBILE_DOWNLOAD_LINK = "mobileDownloadLink";
	static final String TABLET_DOWNLOAD_LINK = "tabletDownloadLink";
	static final String LOG_DOWNLOAD_KEY = "logsLink";
	static final String LOG_ARTIFACT_PLATFORM = "buildlogs";
	/**
	 * The top-level status field, which BuildLogger prints next to the OVERALL label.
	 */
	static final String STATUS = "status";
	static final String PLATFORM_TYPE = "platformType";
	static final String PLATFORMS = "platforms";
	static final String BUILD_IDENTIFIER = "build_identifier";
	static final String STATUS_URL = "status_url";
	static final String QUEUE_ID = "queue_id";
	static final String SIGNED_URL = "signedurl";
	/**
	 * Label for the first status line; SUCCESS and FAILURE are the status values kept alongside
	 * it.
	 */
	static final String OVERALL = "OVERALL";
	static final String SUCCESS = "SUCCESS";
	static final String FAILURE = "FAILURE";
	/**
	 * Left-justifies the label in 30 characters, then prints " : " and the value, so "OVERALL"
	 * with "SUCCESS" becomes OVERALL followed by 23 spaces, then " : SUCCESS".
	 */
	static final String BUILD_LOG_PADDED_FORMAT = "%-30s : %s";
	/**
	 * Right-aligns the number in at least 3 characters, so 5 becomes "  5 seconds" and 120 becomes
	 * "120 seconds".
	 */
	static final String BUILD_LOG_PADDED_TIMER_FORMAT = "%3d seconds";
	/**
	 * Same 30-character label padding as the status format, but with no value, so the text that
	 * follows can be printed on the same line.
	 */
	static final String BUILD_LOG_ASSET_DOWNLOAD_LABEL_FORMAT = "%-30s : ";
	/**
	 * Puts the second argument in parentheses after the first, so "a" and "b" become "a (b)".
	 */
	static final String BUILD_LOG_ASSET_PLATFORM_LABEL_FORMAT = "%s (%s)";

	/**
	 * Descriptions of service calls and error texts used in exception messages; BuildLauncher puts
	 * TRIGGER_BUILD_FAILED in front of the cause message.
	 */
	static final String FETCH_URL_FOR_SRC_UPLOAD = "Fetch signed url for project source code upload.";
	static final String FETCH_SIGNED_URLS_FOR_ARTIFACTS = "Fetch signed urls for build artifacts by keys.";
	static final String FILE_CREATE_FAIL = "Unable to create file at given location.";
	static final String STATUS_JSON_DOWNLOAD_FAILED = "Failed to download status.json file.";
	static final String INITIATE_BUILD_CALL = "Call to initiate build for project.";
	static final String CANCEL_BUILD_CALL = "Call to cancel build for project.";
	static final String STATUS_URL_FETCH_CALL = "Call to fetch the status url for the build.";
	/**
	 * Formatted with the requested environment name when that environment reports that cloud build
	 * is not allowed.
	 */
	static final String ENVIRONMENT_UNSUPPORTED = "The specified environment '%s' does not support cloud build "
			+ "feature.";
	static final String READ_PARAMETERS_JSON_FAIL = "Unable to read parameters file";
	static final String INVALID_PARAMETERS_FORMAT = "The input parameters file is not a valid json";
	static final String PARAMETERS_JSON_NOT_FOUND = "The input parameters file does not exist";
	static final String TRIGGER_BUILD_FAILED = "Failed to trigger build.";
	static final String BUILD_POLLING_INTERRUPTED = "Build polling got interrupted.";
	static final String UPLOAD_TO_S3_FAILED = "Unable to upload project to S3";
	static final String BUILD_ARTIFACT_URL_FETCH_FAIL = "Unable to fetch urls for downloading build artifacts.";
	static final String PROJECT_NAME_NOT_FOUND = "Unable to find project name in properties file.";
	static final String PROJECT_NAME_EXTRACT_FAILED = "Failed to get project name from properties file";
	static final String TRIGGER_BUILD_PAYLOAD_FORM_FAILED = "Failed to prepare payload for triggering build.";
	static final String CANCEL_BUILD_PAYLOAD_FORM_FAILED = "Failed to prepare payload for cancelling build.";
	static final String GET_STATUS_URL_PAYLOAD_FORM_FAILED = "Failed to prepare payload for getting status url.";
	static final String INVALID_UPLOAD_URL = "Upload url is in-valid.";
	/**
	 * Takes one argument, which fills the %s after the colon.
	 */
	static final String FAILED_TO_REFRESH_STATUS_URL = "Failed to refresh status.json url: %s";
}
