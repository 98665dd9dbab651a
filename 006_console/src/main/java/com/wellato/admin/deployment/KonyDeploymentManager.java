package com.wellato.admin.deployment;

import com.wellato.admin.deployment.DeployResponseBean.DeployStatus;
import com.wellato.admin.deployment.util.RandomUtil;
import com.wellato.mobilefabric.fendenor.Logger;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Deploys web apps (WARs) to the application server through its manager text interface (the
 * Tomcat manager protocol: GET list, PUT deploy?path=, GET undeploy?path=; answers start with
 * "OK -" or "FAIL -"). A web app is named by its WAR file name ("shop.war" is the app at "/shop").
 * The interface answers when an operation is done, so each operation's outcome is kept under the
 * id it returns.
 */
public class KonyDeploymentManager {

    private static final Logger LOGGER = Logger.getLogger(KonyDeploymentManager.class);

    private static final String OK = "OK";
    private static final String RUNNING = "running";
    private static final Duration TIMEOUT = Duration.ofMinutes(5);

    private final DeploymentConfig config;

    private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();

    private final Map<String, DeployResponseBean> operations = new ConcurrentHashMap<>();

    KonyDeploymentManager(final DeploymentConfig config) {
        this.config = config;
    }

    /**
     * @return the id of the deployment
     */
    public String deploy(final String warPath) throws DeploymentException {
        return record(send(deployRequest(warPath, false)));
    }

    /**
     * Replaces a deployed web app with the WAR.
     *
     * @return the id of the deployment
     */
    public String reDeploy(final String warPath) throws DeploymentException {
        return record(send(deployRequest(warPath, true)));
    }

    /**
     * @return the id of the removal
     */
    public String unDeployApp(final String webAppName) throws DeploymentException {
        return record(send(request("undeploy?path=" + encode(contextPath(webAppName))).GET()));
    }

    public boolean isWebAppRunningonServer(final String webAppName) throws DeploymentException {
        return RUNNING.equals(listWebApps().get(contextPath(webAppName)));
    }

    /**
     * @param waitForCompletion unused: operations are complete when they return
     * @return the outcome of the operation with the id: deployed when the server did it,
     *         deploy_failed with its message when it refused
     */
    public DeployResponseBean getDeployementStatus(final String operationId, final boolean waitForCompletion)
            throws DeploymentException {
        final DeployResponseBean response = operations.get(operationId);
        if (response == null) {
            throw new DeploymentException("No deployment operation " + operationId);
        }
        return response;
    }

    /**
     * @return the web apps on the server: context path to state (running, stopped)
     */
    Map<String, String> listWebApps() throws DeploymentException {
        final String answer = send(request("list").GET());
        if (!answer.startsWith(OK)) {
            throw new DeploymentException(answer);
        }
        final Map<String, String> webApps = new LinkedHashMap<>();
        for (String line : answer.split("\\R")) {
            final String[] parts = line.split(":");
            if (line.startsWith("/") && parts.length >= 2) {
                webApps.put(parts[0], parts[1]);
            }
        }
        return webApps;
    }

    private HttpRequest.Builder deployRequest(final String warPath, final boolean update) throws DeploymentException {
        try {
            return request("deploy?path=" + encode(contextPath(FilenameUtils.getName(warPath))) + (update ? "&update=true" : ""))
                    .PUT(HttpRequest.BodyPublishers.ofFile(Paths.get(warPath)));
        } catch (IOException e) {
            throw new DeploymentException("Cannot read " + warPath, e);
        }
    }

    private HttpRequest.Builder request(final String command) {
        final HttpRequest.Builder builder = HttpRequest.newBuilder(
                URI.create(StringUtils.removeEnd(config.getManagerUrl(), "/") + "/" + command)).timeout(TIMEOUT);
        if (config.getUsername() != null) {
            final String credentials = config.getUsername() + ":" + StringUtils.defaultString(config.getPassword());
            builder.header("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        return builder;
    }

    private String send(final HttpRequest.Builder request) throws DeploymentException {
        try {
            final HttpResponse<String> response = httpClient.send(request.build(),
                    HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (response.statusCode() != 200) {
                throw new DeploymentException("Application server manager answered " + response.statusCode());
            }
            LOGGER.D().debugLog(Logger.T, "Application server manager answered {}", response.body());
            return response.body().trim();
        } catch (IOException e) {
            throw new DeploymentException("Application server manager not reachable", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new DeploymentException("Interrupted", e);
        }
    }

    private String record(final String answer) {
        final String operationId = RandomUtil.getUUID();
        operations.put(operationId,
                new DeployResponseBean(answer.startsWith(OK) ? DeployStatus.deployed : DeployStatus.deploy_failed, answer));
        return operationId;
    }

    private static String contextPath(final String webAppName) {
        return "/" + StringUtils.removeEndIgnoreCase(webAppName, ".war");
    }

    private static String encode(final String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
