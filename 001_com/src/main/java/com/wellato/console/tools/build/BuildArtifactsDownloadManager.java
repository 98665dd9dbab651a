/*
 * Reads the build status JSON from a URL and downloads each artifact from its signed URL into
 * outputDir/platform/formFactor/fileName, printing a padded label and SUCCESS or FAILURE per file.
 * Artifacts need their signed URL set before downloading, which
 * BuildArtifactsProcessor.updateBuildArtifactsWithSignedUrl does.
 */
package com.wellato.console.tools.build;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;
import com.wellato.sd.constants.EncodingConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

class BuildArtifactsDownloadManager {

    /**
     * Reads the whole body as UTF-8 and parses it; read errors become MobileFabricException, a
     * JSONException from parsing propagates unchanged, and the stream is closed either way.
     */
    JSONObject getStatusJSON(URL downloadUrl) throws MobileFabricException {
        InputStream statusJSONStream = null;
        try {
            statusJSONStream = downloadUrl.openStream();
            String statusJSONContent = IOUtils.toString(statusJSONStream, EncodingConstants.UTF_8);
            return new JSONObject(statusJSONContent);
        } catch(IOException ex) {
            ConsoleLogger.log("");
            throw new MobileFabricException("Failed to download status.json file. " + ex.getMessage());
        } finally {
            IOUtils.closeQuietly(statusJSONStream, null);
        }
    }

    /**
     * Downloads run one after another in list order; a failed transfer does not stop the rest,
     * because only file creation makes downloadBuildArtifact throw.
     */
    void downloadBuildArtifacts(List<BuildArtifact> buildArtifacts, String outputDirPath) throws MobileFabricException {
        ConsoleLogger.log("");
        ConsoleLogger.log("Downloading assets...");
        for(BuildArtifact artifact:buildArtifacts) {
            downloadBuildArtifact(artifact, outputDirPath);
        }
        ConsoleLogger.log("");
    }

    private void downloadBuildArtifact(BuildArtifact buildArtifact, String outputFilePath) throws MobileFabricException {
        // The label is left-aligned to 30 characters, e.g. "app.apk (MOBILE)" followed by " : ",
        // so the result printed next lines up.
        ConsoleLogger.logStepInline(String.format("%-30s : ", String.format("%s (%s)", buildArtifact.getArtifactFileName(), buildArtifact.getArtifactFormFactor().toUpperCase())));
        File downloadDirectory = new File(outputFilePath + "/" + buildArtifact.getArtifactParentAbsolutePath());
        File downloadFile = new File(outputFilePath + "/" + buildArtifact.getFullArtifactAbsolutePath());

        // createNewFile needs the directories to exist; if the file already exists it returns
        // false and the stream below overwrites it.
        downloadDirectory.mkdirs();
        try {
            downloadFile.createNewFile();
        } catch (IOException ex){
            throw new MobileFabricException("Unable to create file at given location.");
        }
        InputStream bis = null;
        FileOutputStream fis = null;
        try {
            bis = new URL(buildArtifact.getArtifactSignedUrl()).openStream();
            fis = new FileOutputStream(downloadFile);

            IOUtils.copy(bis, fis);
            ConsoleLogger.logInline("SUCCESS\n");
        } catch (Exception ex) {
            IOUtils.closeQuietly(fis, null);
            FileUtils.deleteQuietly(downloadFile);
            ConsoleLogger.logInline("FAILURE\n");
        } finally {
            // closeQuietly skips null streams, so closing again after the catch is harmless.
            IOUtils.closeQuietly(bis, null);
            IOUtils.closeQuietly(fis, null);
        }
    }
}
