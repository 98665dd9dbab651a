/*
 * Downloads one artifact to a local directory for a named environment. It builds a context, checks
 * through BuildLaunchValidator that the environment allows cloud build, which also yields its
 * guid, and wraps the link and file name in a one-element artifact list. If the link is relative,
 * the list goes to the artifacts processor's signed-URL update. The download manager then fetches
 * the list into the output directory.
 */
package com.wellato.console.tools.build;

import com.wellato.console.tools.api.MobileFabricException;

import java.util.Arrays;
import java.util.List;

public class BuildDownloader {

	/**
	 * One builder for the life of this object, so repeated download calls fill and return the same
	 * BuildContext; the setter lets a caller supply a different builder.
	 */
	private BuildContextBuilder buildContextBuilder = new BuildContextBuilder();

	public void download(String accountsBaseUrl, String downloadLink, String fileName, boolean isRelative,
						 String outputDirectory, String environmentName, long accountId, String authToken)
			throws MobileFabricException {
		BuildContext buildContext = buildContextBuilder
				.withAccountsBaseUrl(accountsBaseUrl)
				.withOutputDirectoryPath(outputDirectory)
				.withBuildEnvironmentName(environmentName)
				.withAuthToken(authToken)
				.build();

		BuildAPIGateway buildAPIGateway = buildContext.getBuildAPIGateway();
		BuildArtifactsProcessor artifactsProcessor = buildContext.getBuildArtifactsProcessor();
		// Runs before any download and throws MobileFabricException if the environment does not
		// allow cloud build, so nothing is fetched in that case.
		String environmentGuid = BuildLaunchValidator.validateEnvAndGetGuidByNameForBuild(buildContext.getAuthToken(),
				buildContext.getAccountsBaseUrl(), buildContext.getBuildEnvironmentName(),
				accountId, buildAPIGateway);

		// Arrays.asList gives a fixed-size list, so the code that follows can change the artifact
		// but cannot add or remove entries.
		List<BuildArtifact> buildArtifactList = Arrays.asList(getDownloadArtifact(downloadLink, fileName));
		// For a relative link, the guid from validation is passed to the processor with the list;
		// an absolute link is downloaded as it was given.
		if (isRelative) {
			artifactsProcessor
					.updateBuildArtifactsWithSignedUrl(buildArtifactList, buildContext.getAccountsBaseUrl(),
							buildContext.getAuthToken(), environmentGuid, buildAPIGateway);
		}

		BuildArtifactsDownloadManager downloadManager = buildContext.getBuildArtifactsDownloadManager();
		downloadManager.downloadBuildArtifacts(buildArtifactList, buildContext.getBuildOutputDirPath());
	}

	public void setBuildContextBuilder(BuildContextBuilder buildContextBuilder) {
		this.buildContextBuilder = buildContextBuilder;
	}

	/**
	 * The link fills both the key argument and the initial signed URL; the other two constructor
	 * arguments are empty strings.
	 */
	private BuildArtifact getDownloadArtifact(String keys, String fileName) {
		BuildArtifact artifact = new BuildArtifact(keys, "", "");
		artifact.setArtifactFileName(fileName);
		artifact.setArtifactSignedUrl(keys);
		return artifact;
	}
}
