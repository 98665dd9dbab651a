package com.wellato.console.job;

/**
 * Factory class which provides an implementation of the interface JobServiceExecutor
 * 
 *
 */
public final class JobServiceExecutorFactory {
    
    private JobServiceExecutorFactory() {
    }
    
    /**
     * Return an instance for JobServiceExecutor based on the type by which job service is configured
     * 
     * @param jobServiceExecutionType 
     * @return JobServiceExecutor
     */
    public static JobServiceExecutor getInstance(String jobServiceExecutionType) {
        // Only the server URL type is supported, matched case-insensitively against SERVER_URL's
        // toString(). Any other value, including null, throws.
        if (ServerJobConstants.JobServiceExecutionType.SERVER_URL.toString().equalsIgnoreCase(jobServiceExecutionType)) {
            return new JobServiceExecutorByServerUrl();
        }
        throw new IllegalArgumentException();
    }
}
