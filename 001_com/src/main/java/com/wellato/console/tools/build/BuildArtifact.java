/*
 * Holds one downloadable build output: its storage key, a signed URL set later, a file name taken
 * from the key, and the platform and form factor that form its local relative path.
 */
package com.wellato.console.tools.build;

class BuildArtifact {

    private String artifactKey;
    private String artifactSignedUrl;
    private String artifactFileName;
    private String artifactPlatform;
    private String artifactFormFactor;
    
    BuildArtifact(String artifactKey, String artifactPlatform, String artifactFormFactor) {
        this.artifactKey = artifactKey;
        // The file name is derived once here; setArtifactFileName can replace it afterwards.
        this.artifactFileName = getFileNameFromUrl(artifactKey);
        this.artifactPlatform = artifactPlatform;
        this.artifactFormFactor = artifactFormFactor;
    }
    
    String getArtifactFileName() {
        return artifactFileName;
    }

    void setArtifactFileName(String fileName) {
        this.artifactFileName = fileName;
    }

    String getArtifactFormFactor() {
        return artifactFormFactor;
    }

    String getArtifactKey() {
        return artifactKey;
    }

    void setArtifactSignedUrl(String signedUrl) {
        this.artifactSignedUrl = signedUrl;
    }

    String getArtifactSignedUrl() {
        return artifactSignedUrl;
    }

    /**
     * For a platform "p" and form factor "f" this gives "p/f"; log artifacts have an empty form
     * factor, so theirs is "buildlogs/".
     */
    String getArtifactParentAbsolutePath() {
        return String.format("%s/%s", artifactPlatform, artifactFormFactor);
    }

    String getFullArtifactAbsolutePath() {
        return String.format("%s/%s/%s", artifactPlatform, artifactFormFactor, artifactFileName);
    }

    // Last path segment, without query string or fragment
    private String getFileNameFromUrl(String urlString) {
        // Example: "builds/42/app.apk?X=1#top" becomes "app.apk"; a key without a slash keeps its
        // whole text apart from query and fragment.
        return urlString.substring(urlString.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0];
    }
}
