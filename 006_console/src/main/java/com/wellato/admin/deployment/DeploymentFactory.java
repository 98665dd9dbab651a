package com.wellato.admin.deployment;

import com.wellato.mobilefabric.fendenor.Logger;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * Makes the deployment manager of the configured application server.
 */
public final class DeploymentFactory {

    private static final Logger LOGGER = Logger.getLogger(DeploymentFactory.class);

    private static final String STANDALONE = "STANDALONE";
    private static final String DOMAIN = "DOMAIN";

    private DeploymentFactory() {
    }

    /**
     * @throws IOException when no manager URL is configured
     */
    public static KonyDeploymentManager getDeploymentManager(final DeploymentConfig config) throws IOException {
        if (StringUtils.isBlank(config.getManagerUrl())) {
            throw new IOException("No application server manager URL is configured ("
                    + MobileFabricConfigurationEnum.deployer_manager_url.name() + ")");
        }
        return new KonyDeploymentManager(config);
    }

    /**
     * @return whether this node reaches the application server's manager, as a standalone server
     *         or the master node of a domain does
     */
    public static boolean canConnectToServerUsingDc(final DeploymentConfig config) {
        try {
            getDeploymentManager(config).listWebApps();
            return true;
        } catch (IOException | DeploymentException e) {
            LOGGER.D().debugLog(Logger.T, "Application server manager not reachable: {}", e.getMessage());
            return false;
        }
    }

    /**
     * @return STANDALONE when this node reaches the manager, else DOMAIN (a node of a domain whose
     *         master holds the manager)
     */
    public static String getManagementServerMode(final DeploymentConfig config) {
        return canConnectToServerUsingDc(config) ? STANDALONE : DOMAIN;
    }
}
