package com.solvavo.middleware.environment.impl;

/**
 * The cloud environment (logs on S3), which {@link com.solvavo.middleware.environment.EnvironmentFactory}
 * builds when the server runs in the cloud (the CLOUD_MODE system property). As a server registered
 * with an environment, console users sign in through the Accounts server and API calls are
 * authorized by the identity gateway; no job notification queue is configured here.
 */
public class AmazonMobileFabricEnvironment extends OnPremMobileFabricEnvironment {
}
