package com.wellato.admin.deployment;

import java.util.Arrays;
import java.util.List;

/**
 * The outcome of a deployment operation on the application server.
 */
public class DeployResponseBean {

    /**
     * The states of a publish or removal; the names are what process_info, app_info and
     * workflow_info store.
     */
    public enum DeployStatus {
        pending_deploy, validation_inprogress, deploying, saving_data, creating_thread, executing_Flyway,
        app_loading_inprogress, deployed, deploy_failed, time_out,
        pending_removal, marked_for_removal, undeploying, removing_data, removed, remove_failed, webapp_not_found;

        /**
         * @return the names of the states of a process that is still running
         */
        public static List<String> getInprogessStatusList() {
            return Arrays.asList(pending_deploy.name(), validation_inprogress.name(), deploying.name(),
                    saving_data.name(), creating_thread.name(), executing_Flyway.name(),
                    app_loading_inprogress.name(), pending_removal.name(), undeploying.name(),
                    removing_data.name());
        }
    }

    private final DeployStatus status;

    private final String message;

    public DeployResponseBean(final DeployStatus status, final String message) {
        this.status = status;
        this.message = message;
    }

    public DeployStatus getStatus() {
        return status;
    }

    /**
     * @return what the application server answered
     */
    public String getMessage() {
        return message;
    }
}
