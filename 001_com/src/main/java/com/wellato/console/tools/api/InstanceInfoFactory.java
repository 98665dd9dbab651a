/*
 * Builds InstanceInfo objects through static factory methods. A cloud instance picks an
 * environment prefix and a domain from its URL and fills every URL from format templates keyed by
 * that domain. An on-premise instance joins the given identity and console URLs with context paths
 * read from PropertiesHelper. Both constructors copy proxy settings from PropertiesHelper into the
 * shared static proxy fields, so each construction overwrites them. The on-premise workspace API
 * URL is only filled in when setAccountId is called, because it embeds the account id.
 */
package com.wellato.console.tools.api;

import com.wellato.console.tools.util.PropertiesHelper;
import com.wellato.console.tools.util.StringHelper;
import com.wellato.console.tools.util.ValidateParam;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class InstanceInfoFactory
{
    private InstanceInfoFactory()
    {
        // No instantiation
    }

    public static InstanceInfo getCloudInstance(long accountId, String cloudType, String cloudUrl, boolean externalAuthFlag, boolean mfaEnabled)
    {
        return new CloudMFInstanceInfo(accountId, cloudType, cloudUrl, externalAuthFlag, mfaEnabled);
    }

    /**
     * Passes an empty cloud type and URL, so the constructor skips detection and uses the default
     * domain's templates with no environment prefix; MFA is off.
     */
    public static InstanceInfo getCloudInstance(long accountId, boolean externalAuthFlag)
    {
    	return getCloudInstance(accountId, "", "", externalAuthFlag, false);
    }

    /**
     * Uses one URL as both the identity URL and the console URL.
     */
    public static InstanceInfo getOnPremiseInstance(URL identityUrlAndConsoleUrl)
    {
        ValidateParam.notNull(identityUrlAndConsoleUrl, "identityUrlAndConsoleUrl");
        return getOnPremiseInstance(identityUrlAndConsoleUrl, identityUrlAndConsoleUrl);
    }

    public static InstanceInfo getOnPremiseInstance(URL identityUrl, URL consoleUrl)
    {
        ValidateParam.notNull(identityUrl, "identityUrl");
        ValidateParam.notNull(consoleUrl, "consoleUrl");
        return new OnPremiseMFInstanceInfo(identityUrl, consoleUrl);
    }


    /**
     * Cloud-hosted instance whose URLs are all derived in the constructor; it also keeps its own
     * external-auth and MFA flags.
     */
    static class CloudMFInstanceInfo extends InstanceInfo
    {
        private final static String MANAGE_URL = "manageUrl";
        private final static String IDENTITY_ACCOUNTS_TENANT_URL = "identityAccountsTenantUrl";
        private final static String LOGIN_URL = "loginUrl";
        private final static String ACCOUNTS_API_URL = "accountsApiUrl";
        private final static String WORKSPACE_API_URL = "workspaceApiUrl";
        private final static String IDENTITY_URL_WITH_CONTEXT_PATH = "identityUrlWithContextPath";
        private final static String WORKSPACE_URL_WITH_CONTEXT_PATH = "workspaceUrlWithContextPath";
        private final static String ACCOUNTS_URL_WITH_CONTEXT_PATH = "accountsUrlWithContextPath";
        private final static String DEVPORTAL_URL_WITH_CONTEXT_PATH = "devPortalUrlWithContextPath";
        private final boolean externalAuthFlag;
    	private final boolean mfaEnabled;

    	/* Template for building the cloud instance url's. */
        private static final Map<String, Map<String, String>> cloudUrlMap = buildCloudUrlMapWrapper();

        public CloudMFInstanceInfo(long accountId, String cloudType, String cloudUrl, boolean externalAuthFlag, boolean mfaEnabled)
        {
            super(true);
            setAccountId(accountId);
            this.externalAuthFlag = externalAuthFlag;
            this.mfaEnabled = mfaEnabled;
	
	    	// The default must be a key of cloudUrlMap, or the lookups below throw
	    	// NullPointerException.
	    	String domain = "hclvoltmx.com"; // Setting default value as hclvoltmx.com

            // cloudUrl must not be null, because isEmpty would throw. A non-empty URL replaces the
            // cloudType argument, even when no marker matches, in which case cloudType becomes "".
            if (!cloudUrl.isEmpty()) {
                List<String> searchEnvList = new ArrayList<String>(Arrays.asList("dev-", "sit-", "sit2-", "qa-", "stg-", "demo-"));
                // Marker test by substring: a URL containing "qa-" gives cloudType "qa-". If
                // several markers occur, findAny does not guarantee which one is chosen.
                Optional<String> matchingEnvName = searchEnvList.stream().filter(cloudUrl::contains).findAny();
		        cloudType = matchingEnvName.orElse("");
            
                // search the domain key like "wellato.com","fendenor-cloud.com" and fetch from the list
                List<String> searchDomainList = new ArrayList<String>(Arrays.asList("wellato.com","fendenor-cloud.com", "hclvoltmx.com"));
                Optional<String> matchingDomainName = searchDomainList.stream().filter(cloudUrl::contains).findAny();
                // A non-empty URL that matches no known domain falls back to a different key than
                // the default used for an empty URL.
                domain = matchingDomainName.orElse("wellato.com");
            }

            String consoleUrl = String.format(cloudUrlMap.get(domain).get(MANAGE_URL), cloudType);
            setIdentityAccountsTenantUrl(String.format(cloudUrlMap.get(domain).get(IDENTITY_ACCOUNTS_TENANT_URL), cloudType));
            setLoginUrl(String.format(cloudUrlMap.get(domain).get(LOGIN_URL), cloudType));
            setConsoleUrl(consoleUrl);
            setAccountsApiUrl(String.format(cloudUrlMap.get(domain).get(ACCOUNTS_API_URL), cloudType));
            setWorkspaceApiUrl(String.format(cloudUrlMap.get(domain).get(WORKSPACE_API_URL), getAccountId(), cloudType));
            setIdentityUrlWithContextPath(String.format(cloudUrlMap.get(domain).get(IDENTITY_URL_WITH_CONTEXT_PATH), getAccountId(), cloudType));
            // The console context URL is built by appending a suffix to the already formatted
            // console URL rather than from a template.
            setConsoleUrlWithContextPath(consoleUrl + "/console");
            setWorkspaceUrlWithContextPath(String.format(cloudUrlMap.get(domain).get(WORKSPACE_URL_WITH_CONTEXT_PATH), getAccountId(), cloudType));
            setAccountsUrlWithContextPath(String.format(cloudUrlMap.get(domain).get(ACCOUNTS_URL_WITH_CONTEXT_PATH), cloudType));
            setDevportalUrlWithContextPath(String.format(cloudUrlMap.get(domain).get(DEVPORTAL_URL_WITH_CONTEXT_PATH), cloudType));

            // Proxy values come from properties and overwrite the static proxy settings shared by
            // all instances.
            PropertiesHelper props = new PropertiesHelper();
            setProxyInformation(props.getProxyHost(), props.getProxyPort(), props.getProxyUsername(), props.getProxyPassword());
        }

        // A wrapper function to build cloudURLMap based on the domain that is being specified.
        private static Map<String, Map<String, String>> buildCloudUrlMapWrapper()
        {
            // One template map per domain key; the keys here are the same strings the constructor
            // detects and uses as its default.
            Map<String, Map<String, String>> urlMap = new HashMap<>();
            urlMap.put("wellato.com", buildCloudUrlMap("wellato.com", "konycloud.com"));
            urlMap.put("fendenor-cloud.com", buildCloudUrlMap("fendenor-cloud.com", "fendenor-cloud.net"));
            urlMap.put("hclvoltmx.com", buildCloudUrlMap("hclvoltmx.com", "hclvoltmx.net"));
            return urlMap;
        }

        /**
         * domain1 supplies the manage, api and portal hosts, and domain2 the auth and workspace
         * hosts. Every template keeps its cloud-type placeholder right before the domain, so a
         * prefix must carry its own trailing dash.
         */
        private static Map<String, String> buildCloudUrlMap(String domain1, String domain2)
        {
            Map<String, String> urlMap = new HashMap<>();
            urlMap.put(MANAGE_URL, "https://manage.%s" + domain1);
            urlMap.put(IDENTITY_ACCOUNTS_TENANT_URL, "https://accounts.auth.%s" + domain2);
            urlMap.put(LOGIN_URL, "https://accounts.auth.%s" + domain2 + "/login");
            urlMap.put(ACCOUNTS_API_URL, "https://api.%s" + domain1 + "/api/v1_0");
            urlMap.put(WORKSPACE_API_URL, "https://%1$d.workspace.%2$s" + domain2 + "/api/v1/ws/%1$d");
            urlMap.put(IDENTITY_URL_WITH_CONTEXT_PATH, "https://%1$d.auth.%2$s" + domain2);
            urlMap.put(WORKSPACE_URL_WITH_CONTEXT_PATH, "https://%1$d.workspace.%2$s" + domain2);
            urlMap.put(ACCOUNTS_URL_WITH_CONTEXT_PATH, "https://api.%s" + domain1);
            urlMap.put(DEVPORTAL_URL_WITH_CONTEXT_PATH, "https://portal.%s" + domain1);

            return urlMap;
        }

        /**
         * Returns the flag given at construction instead of the base class's constant false.
         */
        @Override
        public boolean useExternalAuthentication()
        {
            return externalAuthFlag;
        }

        @Override
        public boolean useMFA() { return mfaEnabled; }

    }

    /**
     * On-premise instance: the URLs are the caller's identity and console URLs joined with context
     * paths from properties. It never sets a devportal URL, so isDevportalConfigured is false.
     */
    static class OnPremiseMFInstanceInfo extends InstanceInfo
    {
        public OnPremiseMFInstanceInfo(URL identityUrl, URL consoleUrl)
        {
            super(false);
            
            // Both inputs pass through StringHelper.trimTrailingCharacter with '/' before they are
            // joined, because every format string below adds its own '/' separator.
            String consoleUrlStr = StringHelper.trimTrailingCharacter(consoleUrl.toString(), '/');
            String identityUrlStr = StringHelper.trimTrailingCharacter(identityUrl.toString(), '/');
            PropertiesHelper props = new PropertiesHelper();
            setIdentityAccountsTenantUrl(String.format("%s/%s/accounts", identityUrlStr, props.getIdentityContextPath()));
            setLoginUrl(String.format("%s/%s/accounts/login", identityUrlStr, props.getIdentityContextPath()));
            // This setter is filled from properties here, while the cloud constructor never sets
            // it; the workspace API URL stays null until setAccountId runs.
            setSiteMinderLoginUrl(props.getSiteMinderLoginUrl());
            setConsoleUrl(consoleUrlStr);
            setAccountsApiUrl(String.format("%s/%s/api/v1_0", consoleUrlStr, props.getAccountsContextPath()));
            setIdentityUrlWithContextPath(String.format("%s/%s", identityUrlStr, props.getIdentityContextPath()));
            setConsoleUrlWithContextPath(String.format("%s/%s", consoleUrlStr, props.getConsoleContextPath()));
            // The workspace context URL has to be set here because the setAccountId override reads
            // it.
            setWorkspaceUrlWithContextPath(String.format("%1$s/%2$s",consoleUrlStr,props.getWorkspaceContextPath()));
            setAccountsUrlWithContextPath(String.format("%s/%s", consoleUrlStr, props.getAccountsContextPath()));
            setProxyInformation(props.getProxyHost(), props.getProxyPort(), props.getProxyUsername(), props.getProxyPassword());
        }

        @Override
        void setAccountId(long accountId)
        {
            super.setAccountId(accountId);
            // Derives the workspace API URL from the workspace context URL and the new id,
            // repeating the id twice. For example, a workspace URL ending in /ws and id 7 give a
            // URL ending in /ws/7/api/v1/ws/7.
            setWorkspaceApiUrl(String.format("%1$s/%2$d/api/v1/ws/%2$d", getWorkspaceUrlWithContextPath(), getAccountId()));
        }

    }
}
