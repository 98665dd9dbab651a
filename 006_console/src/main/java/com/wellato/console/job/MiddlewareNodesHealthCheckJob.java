/*
 * Runs a periodic cluster health check. It sends a health-check notification under a random
 * process id, polls until every node has acknowledged it or the retries run out, then marks the
 * nodes that did not answer as stale (or publish-timer-off) and the ones that did as active.
 * executeInternal drives the run and waitForNodesToAcknowledge does the timed polling, and both
 * key every lookup on the same process id. In single-tenant mode the run is skipped while a
 * publish or unpublish process is in progress. Any exception ends the run and is only logged.
 */
package com.wellato.console.job;

import com.wellato.console.admin.domain.NodeNotifier;
import com.wellato.console.admin.domain.NodeStatus;
import com.wellato.console.admin.service.NodeNotifierService;
import com.wellato.console.admin.service.NodeStatusService;
import com.wellato.console.admin.service.ProcessInfoService;
import com.wellato.job.core.MobileFabricJob;
import com.wellato.job.core.MobileFabricJobExecutionContext;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.common.TimerProperties;
import com.solvavo.middleware.timer.NodeStatusEnum;
import com.solvavo.middleware.timer.TimerActions;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Quartz will not start a second run of this job while one is still sleeping through its retries,
 * so two rounds never overwrite each other's node statuses.
 */
@DisallowConcurrentExecution
public class MiddlewareNodesHealthCheckJob extends MobileFabricJob {

    private static final Logger LOGGER = Logger.getLogger(MiddlewareNodesHealthCheckJob.class);
    /**
     * nextInt(10000) yields a process id from 0 to 9999 inclusive.
     */
    private static final int RANDOM_PROCESSID_UPPER_BOUND = 10000;

    @Autowired
    private NodeStatusService nodeStatusService;

    @Autowired
    private NodeNotifierService timerNotificationService;

    @Autowired
    private ProcessInfoService processInfoService;

    private final Random random = new Random();

    @Override
    protected void executeInternal(MobileFabricJobExecutionContext context) {
        LOGGER.D().debugLog(Logger.T, "Started ping to find active nodes");
        try {
            // In multi-tenant mode this check is skipped, so the health check runs even while a
            // process is executing.
            if (!TenantUtilities.isMultiTenant() && processInfoService.getCurrentExecutingProcess() != null) {
                LOGGER.D().debugLog(Logger.T, "Skipping the health check as a publish/unpublish process is running");
                return;
            }
            // The id ties this round's notification to the acknowledgements that the node-status
            // queries below look up.
            long processId = random.nextInt(RANDOM_PROCESSID_UPPER_BOUND);
            NodeNotifier nodeNotifier = timerNotificationService.getOrCreateNotificationByAction(processId, TimerActions.HEALTH_CHECK.name(), "cluster");
            // With no notification returned, nothing is polled and no node status changes.
            if (nodeNotifier != null) {
                // Holds only the nodes that had still not acknowledged at the last poll.
                List<NodeStatus> inActiveNodes = waitForNodesToAcknowledge(processId);
                inActiveNodes.forEach(node -> {
                    LOGGER.D().debugLog(Logger.T, "Node {} is Inactive", node.getNodeId());
                    // A node whose publish timer is disabled gets PUBLISH_TIMER_OFF rather than
                    // STALE, so the two states stay distinct.
                    if (node.isPublishTimerDisabled()) {
                        node.setNodeStatus(NodeStatusEnum.PUBLISH_TIMER_OFF.name());
                    } else {
                        node.setNodeStatus(NodeStatusEnum.STALE.name());
                    }
                    nodeStatusService.update(node);
                });
                // Queried after the inactive nodes are saved, so it reflects acknowledgements
                // recorded up to this point.
                List<NodeStatus> activeNodes = nodeStatusService.getActiveNodesAfterHealthCheck(processId);
                activeNodes.forEach(node -> {
                    LOGGER.D().debugLog(Logger.T, "Node {} is active", node.getNodeId());
                    node.setNodeStatus(NodeStatusEnum.ACTIVE.name());
                    nodeStatusService.update(node);
                });
            }
        } catch (Exception e) {
            // Also catches InterruptedException from the sleep and a ClassCastException from a
            // config value of the wrong type, so the run ends with statuses partly updated.
            LOGGER.E().errorLog(Logger.T, "Failed to wait for the nodes to acknowledge the health check", e);
        }
    }

    /**
     * Sleeps before each poll so nodes get time to answer. For example, with 3 retries and a
     * 5-second wait it polls at most three times, about 15 seconds in all. If the retry count is 0
     * or less, it never polls and returns an empty list, so no node is marked inactive.
     */
    private List<NodeStatus> waitForNodesToAcknowledge(long processId) throws InterruptedException {
        List<NodeStatus> inActiveNodes = new ArrayList<>();
        // The configured value must be a Long, or the cast fails.
        Long retryCount = (Long) TimerProperties.HEALTH_CHECK_WAIT_RETRY_COUNT.getFromConfig();
        LOGGER.D().debugLog(Logger.T, "Waiting for nodes to acknowkedge health check notification");
        while (retryCount > 0) {
            Thread.sleep(TimeUnit.SECONDS.toMillis((long) TimerProperties.NODE_STATUS_CHECK_WAIT_TIME.getFromConfig()));
            inActiveNodes = nodeStatusService.getInActiveNodesAfterHealthCheck(processId);
            // An empty result means every node acknowledged, so the remaining retries are skipped.
            if (inActiveNodes.size() == 0) {
                LOGGER.D().debugLog(Logger.T, "All the nodes successfully acknowledged the health check notification");
                break;
            }
            retryCount--;
        }
        return inActiveNodes;
    }
}
