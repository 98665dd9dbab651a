package com.solvavo.middleware.environment.impl;

import com.solvavo.middleware.environment.Environment;

/**
 * The cloud environment (logs on S3, notifications through SQS). This server runs on premise,
 * so {@link com.solvavo.middleware.environment.EnvironmentFactory} never builds one; callers only
 * test for it.
 */
public abstract class AmazonMobileFabricEnvironment implements Environment {
}
