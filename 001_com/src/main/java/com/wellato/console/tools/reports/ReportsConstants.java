/*
 * Holds the JSON keys, URL pieces, status texts and polling limits shared by the reports classes;
 * the private constructor keeps it from being instantiated.
 */
package com.wellato.console.tools.reports;

final class ReportsConstants {

    private ReportsConstants() {}

    static final String REPORTS = "reports";

    /**
     * Appended to an import or export endpoint and followed by the job id to build the status URL.
     */
    static final String STATUS_API = "?status_id=";

    static final String CUSTOM_REPORT = "custom-report";

    static final String CUSTOM_DASHBOARD = "custom-dashboard";
    
    static final String CUSTOM_METRICS = "custom-metrics";

    static final String ENVIRONMENT_GUID = "environment_guid";

    /**
     * Compared, ignoring case, with the "message" field of an export status.
     */
    static final String SUCCESS_STATUS_MESSAGE = "Export succeeded.";

    /**
     * Matched against status messages while polling, and also returned bare by the poller when it
     * runs out of attempts.
     */
    static final String STATUS_IN_PROGRESS = "Export in progress.";

    static final String ID = "id";

    static final String MESSAGE = "message";

    static final String ORGANIZATION_PATH = "/resources/organizations/";
    
    static final String DOMAIN_DATASOURCE_URI_KEY_PATH = "/adhocDataView/dataSource/uri";
    
    static final String DOMAIN_DATASOURCE_URI_VALUE = "/domains/middleware_";
    
    static final String REPORTS_SHARED_PATH_ON_PREM = "/resources/shared_/";
    
    /**
     * The %s is filled in with String.format before use.
     */
    static final String REPORTS_SHARED_PATH_CLOUD = "/resources/organizations/%s/shared_/";

    static final String ERROR = "error";

    static final String WARNING = "warnings";

    static final String TEMP_DIRECTORY_NAME = "mfcli-reports";

    static final String QUERY = "query";

    static final String NAME = "name";

    static final String URI = "uri";
    
    static final String REPORT_UNIT = "reportUnit";
    
    static final String REPORT_URI = "reportUri";

    static final String JASPER_SESSION = "jasper_session";

    static final String AWSELB_SESSION = "awselb_session";

    static final String V1_0_API = "v1_0";

    static final String V1_1_API = "v1_1";

    static final String SHARED = "/shared_/";

    static final String NO_DATA_MESSAGE = "No data to display";

    /**
     * Passed straight to Thread.sleep, which counts milliseconds, so this waits two seconds.
     */
    static final Integer WAIT_TIME_SECONDS_FOR_REPORTS = 2000;

    /**
     * Caps status polls at five, giving about ten seconds of sleeping at the wait above.
     */
    static final Integer MAX_RETRIALS_FOR_REPORTS = 5;
}
