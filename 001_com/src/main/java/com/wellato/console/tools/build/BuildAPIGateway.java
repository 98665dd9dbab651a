/*
 * Wraps one account-service endpoint, accountsBaseUrl/environments/{envGuid}/app_factory, to which
 * every build request is a JSON POST whose "operation_type" picks the action: signed download
 * URLs, a signed upload location, triggering, status and cancelling. Each request method builds
 * its payload, sets a JSON content type and returns the response body from
 * RestHelper.getContentOnSuccess. Apart from these POSTs, the class looks up environment details
 * and PUTs the project archive straight to a presigned URL. It keeps no fields, so calls share no
 * state and can be made in any order.
 */
package com.wellato.console.tools.build;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.APIHelper;
import com.wellato.console.tools.util.ConsoleLogger;
import com.wellato.console.tools.util.JSONHelper;
import com.wellato.console.tools.util.RestHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

class BuildAPIGateway {

    /**
     * Sends the artifact keys as a JSON array, e.g. keys ["a/app.apk"] give
     * {"operation_type":"download_s3_keys","keys":["a/app.apk"]}; BuildArtifactsProcessor reads
     * the "signedurl" array from the returned body.
     */
    String fetchSignedUrlsForBuildArtifactsByKeys(String accountsBaseUrl, String authToken, List<String> keys, String envGuid) throws IOException, MobileFabricException {
        JSONObject payload = new JSONObject();
        payload.put("operation_type", "download_s3_keys");
        payload.put("keys", keys);
        String initBuildRequestUrl = accountsBaseUrl + "/environments/" + envGuid + "/app_factory";
        HttpPost postReq = new HttpPost(initBuildRequestUrl);
        postReq.addHeader("Content-Type", "application/json");
        postReq.setEntity(new StringEntity(payload.toString()));
        // A new random UUID string is passed with every call, so no two requests carry the same
        // one.
        return RestHelper.getContentOnSuccess(postReq, authToken, UUID.randomUUID().toString(), "Fetch signed urls for build artifacts by keys.");
    }

    /**
     * Asks for an upload location for projectName; this method and the one above let IOException
     * from the entity setup reach the caller, while the later request methods convert it.
     */
    String getSignedUploadLocationForProject(String accountsBaseUrl, String envGuid, String projectName, String authToken) throws IOException, MobileFabricException {
        JSONObject payload = new JSONObject();
        payload.put("operation_type", "upload_project");
        payload.put("project_name", projectName);
        String getUploadLocationUrl = accountsBaseUrl + "/environments/" + envGuid + "/app_factory";
        HttpPost postReq = new HttpPost(getUploadLocationUrl);
        postReq.addHeader("Content-Type", "application/json");
        postReq.setEntity(new StringEntity(payload.toString()));
        return RestHelper.getContentOnSuccess(postReq, authToken, UUID.randomUUID().toString(), "Fetch signed url for project source code upload.");
    }

    String triggerBuild(String accountsBaseUrl, String authToken, String buildIdentifier, String envGuid, JSONArray parameters) throws MobileFabricException {
        ConsoleLogger.log("Triggering build...");
        JSONObject payload = new JSONObject();
        payload.put("operation_type", "build_project");
        payload.put("build_identifier", buildIdentifier);
        payload.put("parameters", parameters);
        String initBuildRequestUrl = accountsBaseUrl + "/environments/" + envGuid + "/app_factory";
        HttpPost postReq = new HttpPost(initBuildRequestUrl);
        postReq.addHeader("Content-Type", "application/json");
        // The StringEntity constructor declares an IOException subtype; catching it here means the
        // method only throws MobileFabricException.
        try {
            postReq.setEntity(new StringEntity(payload.toString()));
        } catch (IOException ex) {
            throw new MobileFabricException("Failed to prepare payload for triggering build.");
        }
        return RestHelper.getContentOnSuccess(postReq, authToken, UUID.randomUUID().toString(), "Call to initiate build for project.");
    }

    /**
     * Unlike the other request methods, this one takes the build identifier, base URL, environment
     * GUID and token from one BuildContext.
     */
    String getStatusUrl(BuildContext buildContext) throws MobileFabricException {
        ConsoleLogger.log("Fetching status url...");
        JSONObject payload = new JSONObject();
        payload.put("operation_type", "build_status");
        payload.put("build_identifier", buildContext.getBuildIdentifier());
        String getStatusLocationUrl = buildContext.getAccountsBaseUrl() + "/environments/" + buildContext.getBuildEnvironmentGuid() + "/app_factory";
        HttpPost postReq = new HttpPost(getStatusLocationUrl);
        postReq.addHeader("Content-Type", "application/json");
        try {
            postReq.setEntity(new StringEntity(payload.toString()));
        } catch (IOException ex) {
            throw new MobileFabricException("Failed to prepare payload for getting status url.");
        }
        return RestHelper.getContentOnSuccess(postReq, buildContext.getAuthToken(), UUID.randomUUID().toString(), "Call to fetch the status url for the build.");
    }

    /**
     * A null envName selects the account's build environment through
     * getBuildEnvironmentFromEnvironmentList; any other name is looked up by name in the same
     * fetched list.
     */
    JSONObject fetchBuildEnvDetails(String authToken,
                                    String accountsBaseUrl, long accountId, String envName) throws MobileFabricException {
        APIHelper apiHelper = new APIHelper();
        String environmentList = apiHelper.fetchEnvDetails(authToken, accountsBaseUrl);
        return (envName==null) ? JSONHelper.getBuildEnvironmentFromEnvironmentList(accountId, environmentList) :
                JSONHelper.getEnvironmentFromEnvironmentList(environmentList, envName);
    }

    /**
     * Streams the local file as the body of a PUT to the presigned URL; only HTTP 200 counts as
     * success.
     */
    void uploadProjectSourceToS3(String projectSourcePath, URL preSignedS3URL) throws MobileFabricException {

        try (InputStream inputStream = new FileInputStream(new File(projectSourcePath))) {
            HttpURLConnection connection = (HttpURLConnection) preSignedS3URL.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            IOUtils.copy(inputStream, connection.getOutputStream());
            // Closing the body stream completes the upload before the response code is read.
            connection.getOutputStream().close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new MobileFabricException("Unable to upload project to S3 " + connection.getResponseMessage());
            } else {
                ConsoleLogger.log("Source code uploaded successfully");
            }
        } catch (Exception ex) {
            throw new MobileFabricException("Unable to upload project to S3 " + ex.getMessage());
        }
    }

    /**
     * Cancelling identifies the build by its queue id, not by the build identifier used for
     * triggering and status.
     */
    String cancelBuild(String accountsBaseUrl, String authToken, String queueId, String envGuid) throws MobileFabricException {
        ConsoleLogger.log("Cancelling build...");
        JSONObject payload = new JSONObject();
        payload.put("operation_type", "cancel_build");
        payload.put("queue_id", queueId);
        String initBuildRequestUrl = accountsBaseUrl + "/environments/" + envGuid + "/app_factory";
        HttpPost postReq = new HttpPost(initBuildRequestUrl);
        postReq.addHeader("Content-Type", "application/json");
        try {
            postReq.setEntity(new StringEntity(payload.toString()));
        } catch (IOException ex) {
            throw new MobileFabricException("Failed to prepare payload for cancelling build.");
        }
        return RestHelper.getContentOnSuccess(postReq, authToken, UUID.randomUUID().toString(), "Call to cancel build for project.");
    }
}
