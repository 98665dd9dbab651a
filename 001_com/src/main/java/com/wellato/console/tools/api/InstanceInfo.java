/*
 * Describes a server instance the console tools talk to: whether it is cloud-hosted, its account
 * id and GUID, and a set of identity, login, console, accounts, workspace and portal URLs. The
 * setters are package-private, so subclasses in this package fill the fields in their constructors
 * and other callers can only read them. The proxy host, port and credentials are static, so every
 * instance shares them and the latest setProxyInformation call wins. The authentication flags
 * return false here, and subclasses may override them.
 */
package com.wellato.console.tools.api;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class InstanceInfo
{
    private static final Log LOG = LogFactory.getLog(InstanceInfo.class);

    private static String proxyHost;
    /**
     * -1 marks a missing or unusable port: it is the value before any setProxyInformation call,
     * after an empty or null port, and after one that does not parse.
     */
    private static int proxyPort = -1;
    private static String proxyUsername;
    private static String proxyPassword;

    /**
     * Stays 0 until setAccountId is called; subclasses can hook that setter to derive URLs that
     * embed the id.
     */
    private long accountId;
    private final boolean cloudInstance;
    private String accountGuid;
    private String identityServiceTenantUrl;
    private String identityAccountsTenantUrl;
    private String loginUrl;
    private String siteMinderLoginUrl;
    private String consoleUrl;
    private String accountsApiUrl;
    private String workspaceApiUrl;
    private String identityUrlWithContextPath;
    private String consoleUrlWithContextPath;
    private String workspaceUrlWithContextPath;
    private String accountsUrlWithContextPath;
    private String devportalUrlWithContextPath;


    /**
     * Package-private, so only types in this package can create instances; the cloud flag is fixed
     * here for the object's lifetime.
     */
    InstanceInfo(boolean isCloud)
    {
        cloudInstance = isCloud;
        LOG.debug("InstanceInfo - isCloud: " + isCloud);
    }

    public long getAccountId()
    {
        return accountId;
    }

    public String getAccountGuid()
    {
        return accountGuid;
    }

    public String getIdentityServiceTenantUrl()
    {
        return identityServiceTenantUrl;
    }

    public boolean isCloudInstance()
    {
        return cloudInstance;
    }

    /**
     * True only when the devportal URL contains at least one non-whitespace character; null, empty
     * or blank values count as not configured.
     */
    public boolean isDevportalConfigured()
    {
        return StringUtils.isNotBlank(devportalUrlWithContextPath);
    }

    /**
     * Base default; a subclass overrides this to report its own external-authentication flag.
     */
    public boolean useExternalAuthentication()
    {
        return false;
    }

    public boolean useMFA()
    {
        return false;
    }

    public String getIdentityAccountsTenantUrl()
    {
        return identityAccountsTenantUrl;
    }

    public String getLoginUrl()
    {
        return loginUrl;
    }

    public String getSiteMinderLoginUrl()
    {
        return siteMinderLoginUrl;
    }

    public String getConsoleUrl()
    {
        return consoleUrl;
    }

    public String getAccountsApiUrl()
    {
        return accountsApiUrl;
    }

    public String getWorkspaceApiUrl()
    {
        return workspaceApiUrl;
    }

    public String getIdentityUrlWithContextPath()
    {
        return identityUrlWithContextPath;
    }

    public String getConsoleUrlWithContextPath()
    {
        return consoleUrlWithContextPath;
    }

    public String getWorkspaceUrlWithContextPath()
    {
        return workspaceUrlWithContextPath;
    }

    public String getAccountsUrlWithContextPath()
    {
        return accountsUrlWithContextPath;
    }

    public String getDevportalUrlWithContextPath()
    {
        return devportalUrlWithContextPath;
    }

    public static String getProxyHost()
    {
        return proxyHost;
    }

    public static int getProxyPort()
    {
        return proxyPort;
    }

    public static String getProxyUsername()
    {
        return proxyUsername;
    }

    public static String getProxyPassword()
    {
        return proxyPassword;
    }

    /**
     * Left non-final and package-private so a subclass can override it to derive dependent URLs
     * whenever the id changes.
     */
    void setAccountId(long accountId)
    {
        this.accountId = accountId;
    }

    void setAccountGuid(String accountGuid)
    {
        this.accountGuid = accountGuid;
    }

    void setIdentityServiceTenantUrl(String identityServiceTenantUrl)
    {
        this.identityServiceTenantUrl = identityServiceTenantUrl;
    }

    void setIdentityAccountsTenantUrl(String identityAccountsTenantUrl)
    {
        this.identityAccountsTenantUrl = identityAccountsTenantUrl;
    }

    void setLoginUrl(String loginUrl)
    {
        this.loginUrl = loginUrl;
    }

    /**
     * The parameter name differs from the field, so no this qualifier is needed here.
     */
    void setSiteMinderLoginUrl(String smLoginUrl)
    {
        siteMinderLoginUrl = smLoginUrl;
    }

    void setConsoleUrl(String consoleUrl)
    {
        this.consoleUrl = consoleUrl;
    }

    void setAccountsApiUrl(String accountsApiUrl)
    {
        this.accountsApiUrl = accountsApiUrl;
    }

    void setWorkspaceApiUrl(String workspaceApiUrl)
    {
        this.workspaceApiUrl = workspaceApiUrl;
    }

    void setIdentityUrlWithContextPath(String identityUrlWithContextPath)
    {
        this.identityUrlWithContextPath = identityUrlWithContextPath;
    }

    void setConsoleUrlWithContextPath(String consoleUrlWithContextPath)
    {
        this.consoleUrlWithContextPath = consoleUrlWithContextPath;
    }

    void setWorkspaceUrlWithContextPath(String workspaceUrlWithContextPath)
    {
        this.workspaceUrlWithContextPath = workspaceUrlWithContextPath;
    }

    void setAccountsUrlWithContextPath(String accountsUrlWithContextPath)
    {
        this.accountsUrlWithContextPath = accountsUrlWithContextPath;
    }

    void setDevportalUrlWithContextPath(String portalUrlWithContextPath)
    {
        this.devportalUrlWithContextPath = portalUrlWithContextPath;
    }

    /**
     * Set the proxy host, port and credentials
     */
    public static void setProxyInformation(String host, String port, String username, String password)
    {
        // Host and credentials are stored exactly as given, including null; only the port is
        // checked.
        proxyHost = host;
        proxyUsername = username;
        proxyPassword = password;

        // StringUtils.isEmpty is true for both null and "", so either one resets the port to -1
        // without reaching parseInt.
        if (StringUtils.isEmpty(port))
        {
            proxyPort = -1;
        } else
        {
            try
            {
                // Integer.parseInt accepts a leading sign but not spaces: "8080" gives 8080, "-5"
                // is stored as -5, and " 8080" or "80a" goes to the catch.
                proxyPort = Integer.parseInt(port);
            } catch (NumberFormatException e)
            {
                // A bad port is turned into -1 and logged rather than thrown, so a configuration
                // error never stops instance construction.
                proxyPort = -1;
                LOG.error("Specified proxy port is not a valid value, will ignore.", e);
            }
        }
    }
}
