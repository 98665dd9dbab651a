package com.wellato.admin.deployment;

/**
 * Where and how the console reaches the application server that web apps (WARs) are deployed to.
 */
public class DeploymentConfig {

    private final AppServerType appServerType;
    private final String managerUrl;
    private final String username;
    private final String password;
    private final String redirectIp;
    private final int redirectPort;

    /**
     * @param managerUrl URL of the server's manager (text) interface
     * @param redirectIp host of the master node publish requests are sent on to, or null
     * @param redirectPort port of that node, or 0
     */
    public DeploymentConfig(final AppServerType appServerType, final String managerUrl, final String username,
            final String password, final String redirectIp, final int redirectPort) {
        this.appServerType = appServerType;
        this.managerUrl = managerUrl;
        this.username = username;
        this.password = password;
        this.redirectIp = redirectIp;
        this.redirectPort = redirectPort;
    }

    public AppServerType getAppServerType() {
        return appServerType;
    }

    public String getManagerUrl() {
        return managerUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getRedirectIp() {
        return redirectIp;
    }

    public int getRedirectPort() {
        return redirectPort;
    }
}
