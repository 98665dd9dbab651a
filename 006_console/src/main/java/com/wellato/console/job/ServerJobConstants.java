/*
 * Holds the string keys, fixed values and enums that the server job API shares. JobStatus,
 * JobHistoryStatus and JobServiceType each pair a stored code with a display label. Their static
 * lookups match the code without regard to case and return the label, or null when no constant
 * matches. All other enums here are plain single- or multi-value markers.
 */
package com.wellato.console.job;

/**
 * Constants used by the server job API.
 */
public final class ServerJobConstants {

    /**
     * Root request path under which the job controller's endpoints are mapped.
     */
    public static final String JOB_CONTROLLER_ROOT = "/jobs";
    public static final String JOB_SERVICE_INFO = "jobServiceInfo";
    public static final String JOB_ID = "jobId";
    public static final String JOB_DESCRIPTION = "job_description";
    public static final String JOB_FREQUENCY = "job_frequency";
    public static final String JOBS_LIST_PAGE = "listJobs";
    public static final String HISTORY_STRATEGY = "histoyStrategy";
    public static final String SUCCESS_CRITERIA = "successCriteria";
    /**
     * The opstatus value that SuccessCriteria.OPSTATUS is compared with.
     */
    public static final int OPSTATUS_ZERO = 0;
    public static final String TYPE = "type";
    public static final String VALUE = "value";
    public static final String STATUS = "status";
    public static final String SERVICE_TYPE = "svctype";
    public static final String JOB_NAME = "job_name";
    public static final String REQUEST_HEADERS = "request_headers";
    public static final String RESPONSE_HEADERS = "response_headers";
    public static final String REQUEST_BODY = "request_body";
    public static final String RESPONSE_BODY = "response_body";
    public static final String JOB_STATUS_CRITERIA = "job_status_criteria";
    public static final String JOB_STATUS = "job_status";
    public static final String SERVICE_VERSION = "service_ver";
    public static final String SERVICE = "service";
    public static final String OBJECT_NAME = "object_name";
    public static final String OPERATION = "operation";
    public static final String SECURITY_LEVEL_PUBLIC = "public";
    public static final String JOB_EMAIL_NOTIFICATION_LIST = "NotifyList";
    public static final String JOB_STATUS_FAILED = "FAILED";
    public static final String ENV_PROPS_JSON = "env_properties";
    public static final String GATEWAY_CONFIG_PARAMS = "gateway_config_params";
    public static final String TENANT_ID = "tenant_id";
    /**
     * Fixed text kept in place of a body or header that is too large to include.
     */
    public static final String SQS_SIZE_EXCEEDED_DEFAULT_MESSAGE = "<Too large to include>";

    public enum ServiceType {
        SERVICE
    }

    public enum JobServiceExecutionType {
        SERVER_URL
    }

    public enum SourceType {
        SCHEDULED
    }

    public enum JobRunOn {
        ADMIN
    }

    public enum JobNode {
        SINGLE
    }

    /**
     * Levels of run history a job can keep, from none (OFF) to FULL, with ERROR as a separate
     * choice.
     */
    public enum JobHistory {
        OFF, MINIMAL, FULL, ERROR
    }

    public enum JobStore {
        DATABASE
    }

    public enum JobMode {
        SEQUENTIAL
    }

    public enum SuccessCriteria {
        SEARCH_STRING, OPSTATUS, EXCEPTION
    }

    public enum JobStatus {
        /**
         * Codes are single letters, "Y" and "N", and the labels are what gets displayed.
         */
        ACTIVE("Y", "Active"), INACTIVE("N", "Inactive");

        private String status;
        private String value;

        private JobStatus(String status, String value) {
            this.status = status;
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        public String getStatus() {
            return this.status;
        }

        /**
         * Example: "y" returns "Active", and "X" matches nothing and returns null. A null argument
         * also returns null, because equalsIgnoreCase(null) is false.
         */
        public static String jobStatusValue(String status) {
            for (JobStatus jobStatus : JobStatus.values()) {
                if (jobStatus.getStatus().equalsIgnoreCase(status))
                    return jobStatus.getValue();
            }
            return null;
        }
    }

    public enum JobHistoryStatus {
        /**
         * The FAILED label is "Fail", so code and label differ for this constant.
         */
        SUCCESS("SUCCESS", "Success"), FAILED("FAILED", "Fail");

        private String status;
        private String value;

        private JobHistoryStatus(String status, String value) {
            this.status = status;
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        public String getStatus() {
            return this.status;
        }

        /**
         * Example: "success" returns "Success", and any other unknown code returns null.
         */
        public static String jobHistoryStatusValue(String status) {
            for (JobHistoryStatus historyStatus : JobHistoryStatus.values()) {
                if (historyStatus.getStatus().equalsIgnoreCase(status))
                    return historyStatus.getValue();
            }
            return null;
        }
    }

    public enum JobServiceType {
        /**
         * Each short code ("intSer", "orchSer", "objSer") maps to its readable service type label.
         */
        INTEGRATION("intSer", "Integration"), ORCHESTRATION("orchSer", "Orchestration"), OBJECT("objSer", "Object");

        private String type;
        private String value;

        private JobServiceType(String type, String value) {
            this.type = type;
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        public String getType() {
            return this.type;
        }

        /**
         * Example: "ORCHSER" matches ignoring case and returns "Orchestration"; an unknown type
         * returns null.
         */
        public static String jobServiceValue(String type) {
            for (JobServiceType serviceType : JobServiceType.values()) {
                if (serviceType.getType().equalsIgnoreCase(type))
                    return serviceType.getValue();
            }
            return null;
        }

    }

    /**
     * Private so that the class serves only as a holder of constants and enums.
     */
    private ServerJobConstants() {

    }

}
