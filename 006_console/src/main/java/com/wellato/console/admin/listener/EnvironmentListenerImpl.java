/*
 * Reacts to environment events by reloading ServerConsoleEnvironment and, when an environment is
 * deleted together with its data, by clearing the console's own state. Deletion runs four cleaners
 * in a fixed order: jobs, deployed web apps, app info, then user configuration. Each cleaner
 * produces an EnvironmentDeleteStatus, and all four are passed to aggregate. In both event paths
 * the reload runs after any cleanup.
 */
package com.wellato.console.admin.listener;

import static com.wellato.console.admin.util.EnvironmentDeleteStatus.STATUS_SUCCESS;
import static com.wellato.console.admin.util.EnvironmentDeleteStatus.aggregate;
import static com.wellato.console.admin.util.EnvironmentDeleteStatus.Status.PARTIAL_SUCCESS;

import com.wellato.admin.deployment.DeploymentConfig;
import com.wellato.admin.deployment.DeploymentException;
import com.wellato.admin.deployment.DeploymentFactory;
import com.wellato.admin.deployment.KonyDeploymentManager;
import com.wellato.admin.deployment.util.DeployUtil;
import com.wellato.console.admin.domain.AppWarInfo;
import com.wellato.console.admin.domain.ServerJob;
import com.wellato.console.admin.service.AppInfoService;
import com.wellato.console.admin.service.AppWarInfoService;
import com.wellato.console.admin.service.MobFabConfigurationService;
import com.wellato.console.admin.service.ServerJobService;
import com.wellato.console.admin.service.UserConfigService;
import com.wellato.console.admin.util.EnvironmentDeleteStatus;
import com.wellato.console.job.controllers.ServerJobHandler;
import com.wellato.console.utilities.ServerConsoleEnvironment;
import com.wellato.job.exception.MobileFabricJobException;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.tenant.TenantException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("environmentListener")
public class EnvironmentListenerImpl implements EnvironmentListener {

    private static final Logger LOGGER = Logger.getLogger(EnvironmentListenerImpl.class);

    @Autowired
    private AppInfoService appInfoService;

    @Autowired
    private MobFabConfigurationService mobFabConfigurationService;

    @Autowired
    private AppWarInfoService appWarInfoService;

    @Autowired
    private ServerJobHandler serverJobHandler;

    @Autowired
    private ServerJobService serverJobService;

    @Autowired
    private UserConfigService userConfigService;

    @Override
    public String onEnvironmentChange(Map<String, String> envDetails, ServletContext context) throws TenantException {
        // envDetails and context are not read; the reload is the only effect, and the result is an
        // empty string.
        ServerConsoleEnvironment.reloadEnvironment();
        return "";
    }

    @Override
    public EnvironmentDeleteStatus onEnvironmentDelete(String envId, boolean deleteData, ServletContext context) {

        LOGGER.D().debugLog(Logger.T, "on environment delete");

        // Each status starts as success, so when deleteData is false aggregate receives four
        // successes and only the reload is performed.
        EnvironmentDeleteStatus webAppStatus = STATUS_SUCCESS;
        EnvironmentDeleteStatus appInfoStatus = STATUS_SUCCESS;
        EnvironmentDeleteStatus jobsStatus = STATUS_SUCCESS;
        EnvironmentDeleteStatus userConfigStatus = STATUS_SUCCESS;

        if (deleteData) {
            // Failures in jobs and web apps are reported through their statuses. Exceptions a
            // cleaner does not catch, such as any from deleteAll in cleanApps, leave this method
            // before the reload runs.
            jobsStatus = cleanJobs();
            webAppStatus = cleanWebApps(context);
            appInfoStatus = cleanApps();
            userConfigStatus = cleanUserConfigurationData();
        }
        ServerConsoleEnvironment
                .reloadEnvironment();
        return aggregate(webAppStatus, appInfoStatus, jobsStatus, userConfigStatus);

    }

    private EnvironmentDeleteStatus cleanApps() {

        LOGGER.D().debugLog(Logger.T, "cleaning appinfo");
        // There is no partial result here, so success is returned whenever deleteAll returns
        // normally.
        appInfoService.deleteAll();
        return STATUS_SUCCESS;
    }

    private EnvironmentDeleteStatus cleanWebApps(ServletContext context) {

        LOGGER.D().debugLog(Logger.T, "deleting applications");
        // The deployment config is built from the servlet context and the deployer properties. An
        // IOException while obtaining the manager ends the cleanup with a PARTIAL_SUCCESS status
        // carrying the exception message.
        DeploymentConfig config = DeployUtil
                .getDeploymentConfig(context, mobFabConfigurationService.getDeployerPropertiesMap());
        try {
            KonyDeploymentManager kdm = DeploymentFactory.getDeploymentManager(config);

            List<AppWarInfo> appInfoList = appWarInfoService.getAll();

            List<String> existingWebApps = new ArrayList<String>();

            // Each war name is checked against the server and undeployed only if it is running, so
            // apps that are not running count as cleaned. A DeploymentException from either call
            // is caught per app, so the loop continues. Example: wars a, b and c, where
            // undeploying b fails, yield PARTIAL_SUCCESS with the message Failed to undeploy b and
            // code 200.
            for (AppWarInfo app : appInfoList) {
                String webAppName = app.getAppWarName();
                try {
                    if (kdm.isWebAppRunningonServer(webAppName)) {
                        kdm.unDeployApp(webAppName);
                    }
                } catch (DeploymentException e) {
                    LOGGER.E().errorLog(Logger.T, "Error while undeploying applications", e);
                    existingWebApps.add(webAppName);

                }

            }

            return CollectionUtils.isEmpty(existingWebApps) ?
                    STATUS_SUCCESS :
                    new EnvironmentDeleteStatus(PARTIAL_SUCCESS,
                            "Failed to undeploy " + StringUtils.join(existingWebApps, ", "), 200);
        } catch (IOException e) {
            LOGGER.E().errorLog(Logger.T, "Error while getting deployment manager", e);
            return new EnvironmentDeleteStatus(PARTIAL_SUCCESS, "Failed with error:" + e.getMessage(), 200);
        }

    }

    private EnvironmentDeleteStatus cleanJobs() {

        LOGGER.D().debugLog(Logger.T, "Cleaning Jobs");

        List<ServerJob> allJobs = serverJobService.getAllServerJobs();

        List<String> jobsStillExisting = new ArrayList<String>();

        // A null or empty job list leads straight to success.
        if (CollectionUtils.isNotEmpty(allJobs)) {
            String status;
            for (ServerJob serverJob : allJobs) {
                // A job counts as still existing when deletion throws MobileFabricJobException or
                // returns FAIL. The continue skips the FAIL check, since status would otherwise be
                // unassigned on the first job or hold the previous job's result.
                try {
                    status = serverJobHandler.deleteJobByServerJob(serverJob);
                } catch (MobileFabricJobException e) {
                    jobsStillExisting.add(serverJob.getJobName());
                    continue;
                }
                if (StringUtils.equals(status, "FAIL")) {
                    jobsStillExisting.add(serverJob.getJobName());
                }
            }

        }

        // Failed job names are joined with commas; for example, jobs j1 and j2 failing give Failed
        // to stop Jobs j1, j2.
        return CollectionUtils.isEmpty(jobsStillExisting) ?
                STATUS_SUCCESS :
                new EnvironmentDeleteStatus(PARTIAL_SUCCESS,
                        "Failed to stop Jobs " + StringUtils.join(jobsStillExisting, ", "), 200);

    }

    private EnvironmentDeleteStatus cleanUserConfigurationData() {

        LOGGER.D().debugLog(Logger.T, "Cleaning user configuration data..");
        // As with cleanApps, success is returned whenever deleteAll returns normally.
        userConfigService.deleteAll();
        return STATUS_SUCCESS;

    }

}
