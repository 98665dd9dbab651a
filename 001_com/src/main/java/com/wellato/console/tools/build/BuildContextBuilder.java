/*
 * Fluent assembler for a BuildContext. Callers chain the public with-methods to set the plain
 * values and then call build, which adds a fresh instance of each collaborator and returns the
 * context. All calls change one shared BuildContext held by the builder, so a reused builder
 * returns that same object with the values from earlier calls still in place.
 */
package com.wellato.console.tools.build;

class BuildContextBuilder {

	/**
	 * Created once per builder and never replaced, so every build call returns this same instance.
	 */
	private BuildContext buildContext = new BuildContext();

	/**
	 * Creates new collaborators on each call. The poller takes its three timing values at this
	 * point, so the timeout with-methods must be called before build or the poller gets whatever
	 * is set then, which is 0 if they were never called.
	 */
	BuildContext build() {
		withBuildAPIGateway(new BuildAPIGateway())
				.withBuildArtifactsProcessor(new BuildArtifactsProcessor())
				.withBuildStatusPoller(new BuildStatusPoller(
						buildContext.getBuildPollTimeout(), buildContext.getMaxPollTimeoutInMinutes(),
						buildContext.getStatusUrlRefreshTimeoutInMinutes()))
				.withBuildLauncher(new BuildLauncher())
				.withBuildUploader(new BuildUploader())
				.withBuildArtifactsDownloadManager(new BuildArtifactsDownloadManager());
		return buildContext;
	}

	/**
	 * Each with-method stores its value in the shared context and returns this, so the calls can
	 * be chained in any order.
	 */
	BuildContextBuilder withAccountsBaseUrl(String accountsBaseUrl) {
		buildContext.setAccountsBaseUrl(accountsBaseUrl);
		return this;
	}

	BuildContextBuilder withBuildPropertiesPath(String buildPropertiesPath) {
		buildContext.setBuildPropertiesPath(buildPropertiesPath);
		return this;
	}

	BuildContextBuilder withProjectSourcePath(String projectSourcePath) {
		buildContext.setProjectSourceCodePath(projectSourcePath);
		return this;
	}

	BuildContextBuilder withBuildPollTimeout(int buildPollTimeout) {
		buildContext.setBuildPollTimeout(buildPollTimeout);
		return this;
	}

	BuildContextBuilder withMaxPollTimeoutInMinutes(int maxPollTimeoutInMinutes) {
		buildContext.setMaxPollTimeoutInMinutes(maxPollTimeoutInMinutes);
		return this;
	}

	BuildContextBuilder withStatusUrlRefreshTimeoutInMinutes(int statusUrlRefreshTimeoutInMinutes) {
		buildContext.setStatusUrlRefreshTimeoutInMinutes(statusUrlRefreshTimeoutInMinutes);
		return this;
	}

	BuildContextBuilder withBuildEnvironmentName(String environmentName) {
		buildContext.setBuildEnvironmentName(environmentName);
		return this;
	}
	BuildContextBuilder withOutputDirectoryPath(String outputDirectoryPath) {
		buildContext.setBuildOutputDirPath(outputDirectoryPath);
		return this;
	}

	BuildContextBuilder withAuthToken(String authToken) {
		buildContext.setAuthToken(authToken);
		return this;
	}

	/**
	 * The private with-methods are used only inside build to attach collaborators.
	 */
	private BuildContextBuilder withBuildAPIGateway(BuildAPIGateway buildAPIGateway) {
		buildContext.setBuildAPIGateway(buildAPIGateway);
		return this;
	}

	private BuildContextBuilder withBuildArtifactsProcessor(BuildArtifactsProcessor buildArtifactsProcessor) {
		buildContext.setBuildArtifactsProcessor(buildArtifactsProcessor);
		return this;
	}

	private BuildContextBuilder withBuildStatusPoller(BuildStatusPoller buildStatusPoller) {
		buildContext.setBuildStatusPoller(buildStatusPoller);
		return this;
	}

	private BuildContextBuilder withBuildLauncher(BuildLauncher buildLauncher) {
		buildContext.setBuildLauncher(buildLauncher);
		return this;
	}

	private BuildContextBuilder withBuildUploader(BuildUploader buildUploader) {
		buildContext.setBuildUploader(buildUploader);
		return this;
	}

	/**
	 * Returns void, so it must be the last call in the chain that build makes.
	 */
	private void withBuildArtifactsDownloadManager(BuildArtifactsDownloadManager artifactsTransportManager) {
		buildContext.setBuildArtifactsDownloadManager(artifactsTransportManager);
	}
}
