/*
 * Turns the build status JSON into BuildArtifact objects, reads the project name and build
 * parameters from local JSON files, and fills in signed download URLs through BuildAPIGateway.
 * Artifacts come from extractBuildArtifacts, get their URLs from
 * updateBuildArtifactsWithSignedUrl, and are then ready for BuildArtifactsDownloadManager. The
 * class keeps no state between calls.
 */
package com.wellato.console.tools.build;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.sd.constants.EncodingConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BuildArtifactsProcessor {

    /**
     * "platforms" is an array of objects, each keyed by platform name; one entry holding both keys
     * adds artifacts for both platforms, Android first.
     */
    List<BuildArtifact> extractBuildArtifacts(JSONObject statusJSON){
        List<BuildArtifact> extractedArtifacts = new ArrayList<>();
        JSONArray platforms = statusJSON.getJSONArray("platforms");
        for (int i = 0; i < platforms.length(); i++) {
            JSONObject platform = platforms.getJSONObject(i);
            if(platform.has(BuildPlatform.ANDROID.toString())) {
                JSONObject buildArtifactsDetails = platform.getJSONObject(BuildPlatform.ANDROID.toString());
                updateBuildArtifactsListWithArtifactsToBeDownloaded(BuildPlatform.ANDROID.toString(), extractedArtifacts, buildArtifactsDetails);
            }
            if(platform.has(BuildPlatform.IOS.toString())) {
                JSONObject buildArtifactsDetails = platform.getJSONObject(BuildPlatform.IOS.toString());
                updateBuildArtifactsListWithArtifactsToBeDownloaded(BuildPlatform.IOS.toString(), extractedArtifacts, buildArtifactsDetails);
            }
        }

        // Build logs are added once, from the first platform entry found
        for (int i = 0; i < platforms.length(); i++) {
            JSONObject platform = platforms.getJSONObject(i);
            if(platform.has(BuildPlatform.ANDROID.toString())) {
                JSONObject buildArtifactsDetails = platform.getJSONObject(BuildPlatform.ANDROID.toString());
                addLogArtifact(extractedArtifacts, buildArtifactsDetails);
                // The break keeps exactly one log artifact; with platforms [{ios}, {android}] the
                // log comes from the iOS entry, since it is first.
                break;
            } else if(platform.has(BuildPlatform.IOS.toString())) {
                JSONObject buildArtifactsDetails = platform.getJSONObject(BuildPlatform.IOS.toString());
                addLogArtifact(extractedArtifacts, buildArtifactsDetails);
                break;
            }
        }
        return extractedArtifacts;
    }

    /**
     * The file is a JSON array of {name, value} objects; [{"name":"project_name","value":"Demo"}]
     * yields "Demo", taken from the first matching entry.
     */
    String getProjectNameFromPropertiesFilePath(String propertiesFilePath) throws MobileFabricException {
        try (InputStream properties = new FileInputStream(new File(propertiesFilePath))) {
            JSONArray propertiesArray = new JSONArray(IOUtils.toString(properties, StandardCharsets.UTF_8));
            for (int i = 0; i < propertiesArray.length(); i++) {
                JSONObject property = propertiesArray.getJSONObject(i);
                if(property.getString("name").equals("project_name"))
                    return property.getString("value");
            }
            throw new MobileFabricException("Unable to find project name in properties file.");
        } catch (Exception ex) {
            throw new MobileFabricException("Failed to get project name from properties file");
        }
    }

    /**
     * The file must hold a JSON array, which is returned unparsed beyond that and later sent as
     * "parameters" when triggering a build.
     */
    JSONArray readBuildParameters(String buildPropertiesPayloadPath) throws MobileFabricException {
        InputStream is = null;
        try {
            is = new FileInputStream(buildPropertiesPayloadPath);
            String contents = IOUtils.toString(is, EncodingConstants.UTF_8);
            return new JSONArray(contents);
        } catch (JSONException ex){
            throw new MobileFabricException("The input parameters file is not a valid json");
        } catch (FileNotFoundException ex) {
            throw new MobileFabricException("The input parameters file does not exist");
        } catch (IOException ex) {
            throw new MobileFabricException("Unable to read parameters file");
        } finally {
            IOUtils.closeQuietly(is, null);
        }
    }

    /**
     * Sends every key in one request, then matches each returned {key, value} pair back to its
     * artifact by key.
     */
    void updateBuildArtifactsWithSignedUrl(List<BuildArtifact> buildArtifacts, String accountsBaseUrl, String authToken,
                                           String envGuid, BuildAPIGateway buildAPIGateway) throws MobileFabricException {
        List<String> artifactKeys = buildArtifacts.stream().map(BuildArtifact::getArtifactKey).collect(Collectors.toList());
        String fetchSignedUrlsResponse = null;
        try {
            fetchSignedUrlsResponse = buildAPIGateway.fetchSignedUrlsForBuildArtifactsByKeys(accountsBaseUrl, authToken, artifactKeys, envGuid);
        } catch (IOException ex) {
            throw new MobileFabricException("Unable to fetch urls for downloading build artifacts.");
        }
        JSONObject fetchSignedUrlsResponseAsJson = new JSONObject(fetchSignedUrlsResponse);
        JSONArray signedUrls = fetchSignedUrlsResponseAsJson.getJSONArray("signedurl");
        // The merge function keeps the first artifact when two share a key, so only that one
        // receives a URL; without it toMap would throw on duplicates.
        Map<String, BuildArtifact> keyToArtifactMap = buildArtifacts.stream().collect(Collectors.toMap(BuildArtifact::getArtifactKey, Function.identity(), (k1, k2) -> k1 ));
        for(int i=0;i<signedUrls.length();i++){
            JSONObject urlObject = signedUrls.getJSONObject(i);
            String key = urlObject.getString("key");
            String signedUrl = urlObject.getString("value");
            // Each returned key has to equal one of the requested keys exactly for the lookup to
            // find its artifact.
            keyToArtifactMap.get(key).setArtifactSignedUrl(signedUrl);
        }
    }

    /**
     * Logs use platform "buildlogs" and an empty form factor, so they land under
     * outputDir/buildlogs/.
     */
    private void addLogArtifact(List<BuildArtifact> buildArtifacts, JSONObject buildArtifactsDetails) {
        String downloadKey = buildArtifactsDetails.getString("logsLink");
        BuildArtifact artifact = new BuildArtifact(downloadKey, "buildlogs", "");
        buildArtifacts.add(artifact);
    }

    /**
     * A true universalFlag adds only the universal artifact and skips the mobile and tablet
     * checks; otherwise mobile and tablet can both be added. getBoolean throws JSONException when
     * a flag it reads is missing.
     */
    private void updateBuildArtifactsListWithArtifactsToBeDownloaded(String artifactPlatform, List<BuildArtifact> buildArtifacts, JSONObject buildArtifactsDetails) {
        if(buildArtifactsDetails.getBoolean("universalFlag")) {
            addBuildArtifactOnSuccess("universalStatus","universalDownloadLink", artifactPlatform, BuildFormFactor.UNIVERSAL.toString(), buildArtifacts, buildArtifactsDetails);
            return;
        }
        if(buildArtifactsDetails.getBoolean("mobileFlag")) {
            addBuildArtifactOnSuccess("mobileStatus","mobileDownloadLink", artifactPlatform, BuildFormFactor.MOBILE.toString(), buildArtifacts, buildArtifactsDetails);
        }
        if(buildArtifactsDetails.getBoolean("tabletFlag")) {
            addBuildArtifactOnSuccess("tabletStatus","tabletDownloadLink", artifactPlatform, BuildFormFactor.TABLET.toString(), buildArtifacts, buildArtifactsDetails);
        }
    }

    private void addBuildArtifactOnSuccess(String statusKey, String downloadLinkKey, String artifactPlatform, String artifactFormFactor, List<BuildArtifact> buildArtifacts, JSONObject buildArtifactsDetails) {
        // Only a status of exactly "SUCCESS" adds the artifact; any other value skips it silently.
        if(buildArtifactsDetails.getString(statusKey).equals("SUCCESS")) {
            String downloadKey = buildArtifactsDetails.getString(downloadLinkKey);
            BuildArtifact artifact = new BuildArtifact(downloadKey, artifactPlatform, artifactFormFactor);
            buildArtifacts.add(artifact);
        }
    }
}
