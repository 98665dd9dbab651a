/*
 * Starts an application server under a temporary directory and gets a Tomcat deployment manager
 * from DeploymentFactory, with the manager URL and credentials. It runs one war through a deploy,
 * a refused second deploy, a redeploy and an undeploy, checking each result with
 * getDeployementStatus and the app's presence with isWebAppRunningonServer. A manager with a wrong
 * password is expected to throw DeploymentException.
 */
package com.wellato.admin.deployment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.admin.deployment.DeployResponseBean.DeployStatus;
import com.wellato.admin.deployment.util.DeployUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.appserver.AppServerStandIn;

/**
 * Web apps deployed to, redeployed on and removed from the application server (its stand-in)
 * through the deployer settings of the console.
 */
class KonyDeploymentManagerTest {

    @Test
    void warIsDeployedRedeployedAndRemoved(@TempDir Path dir) throws Exception {
        // The user and password given to the server here must match the deployer settings built by
        // config.
        AppServerStandIn server = new AppServerStandIn("manager", "Manager-Pass-1", dir.resolve("server"));
        // Port 0 lets the server pick a free port, which is returned for building the URL.
        int port = server.start(0);
        try {
            // The war holds only three bytes, and the checks find the app by its file name
            // shop.war.
            Path war = Files.write(dir.resolve("shop.war"), new byte[] { 1, 2, 3 });
            String url = "http://127.0.0.1:" + port + "/manager/text";
            KonyDeploymentManager manager = DeploymentFactory.getDeploymentManager(config(url, "Manager-Pass-1"));

            assertFalse(manager.isWebAppRunningonServer("shop.war"));
            assertEquals(DeployStatus.deployed, manager.getDeployementStatus(manager.deploy(war.toString()), true).getStatus());
            assertTrue(manager.isWebAppRunningonServer("shop.war"));
            // a second plain deploy is refused, a redeploy replaces it
            assertEquals(DeployStatus.deploy_failed, manager.getDeployementStatus(manager.deploy(war.toString()), true).getStatus());
            assertEquals(DeployStatus.deployed, manager.getDeployementStatus(manager.reDeploy(war.toString()), true).getStatus());
            assertEquals(DeployStatus.deployed, manager.getDeployementStatus(manager.unDeployApp("shop.war"), true).getStatus());
            assertFalse(manager.isWebAppRunningonServer("shop.war"));

            KonyDeploymentManager wrongPassword = DeploymentFactory.getDeploymentManager(config(url, "wrong"));
            // The call that fails is only a query, so the bad credentials are refused on the first
            // request sent to the server.
            assertThrows(DeploymentException.class, () -> wrongPassword.isWebAppRunningonServer("shop.war"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }

    /**
     * Builds Tomcat deployer settings from the console keys for the manager URL, user and
     * password.
     */
    private static DeploymentConfig config(String url, String password) {
        return DeployUtil.getDeploymentConfig(AppServerType.TOMCAT,
                Map.of("deployer_manager_url", url, "deployer_username", "manager", "deployer_password", password));
    }
}
