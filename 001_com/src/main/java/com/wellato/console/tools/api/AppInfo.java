/*
 * Holds one application's key, secret, secondary key and secondary secret, service URL, version
 * and default version, all fixed at construction and exposed through read-only getters. Only the
 * service document can change afterwards, through its setter, so an instance can be built first
 * and have the document attached later.
 */
package com.wellato.console.tools.api;

@SuppressWarnings("unused")
public class AppInfo
{
    private final String appKey;
    private final String appSecret;
    private final String secAppKey;
    private final String secAppSecret;
    private final String serviceUrl;
    private final String version;
    private final String defaultVersion;
    /**
     * The only non-final field: it is not set by the constructor, so getServiceDoc returns null
     * until setServiceDoc has been called.
     */
    private String serviceDoc;

    public AppInfo(String appKey, String appSecret, String secAppKey, String secAppSecret,
                   String serviceUrl, String version, String defaultVersion)
    {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.secAppKey = secAppKey;
        this.secAppSecret = secAppSecret;
        this.serviceUrl = serviceUrl;
        this.version = version;
        this.defaultVersion = defaultVersion;
    }

    public String getAppKey()
    {
        return appKey;
    }

    public String getAppSecret()
    {
        return appSecret;
    }

    public String getSecAppKey()
    {
        return secAppKey;
    }

    public String getSecAppSecret()
    {
        return secAppSecret;
    }

    public String getServiceUrl()
    {
        return serviceUrl;
    }

    /**
     * Returns the version constructor argument under the name getAppVersion; it is kept apart from
     * defaultVersion, which getDefaultVersion returns.
     */
    public String getAppVersion()
    {
        return version;
    }

    public String getDefaultVersion()
    {
        return defaultVersion;
    }

    public String getServiceDoc()
    {
        return serviceDoc;
    }

    public void setServiceDoc(String serviceDoc)
    {
        this.serviceDoc = serviceDoc;
    }
}
