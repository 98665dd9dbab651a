/*
 * Picks the single-page-app entry view for a servlet request and returns its path.
 * processDoRequest reads the app config from the request attribute "konyappconfig" and sets UTF-8
 * encoding. processSpaRequests then chooses a markup in a fixed order: desktopweb for non-mobile
 * clients when the config supports it, then the device's SPA markup if the configured spa value
 * contains it, then spaipad when enabled, then desktopweb or nothing. navigateToSPA puts Base64
 * parameter and header JSON on the request and builds "<markup>/index". Before the path is
 * returned, the head and body index pages are loaded from a gzip blob store and cached on the
 * shared config.
 */
package com.wellato.web.controller;

import com.google.gson.JsonObject;
import com.wellato.middleware.apps.jdbc.dao.WebAppInfoDAO;
import com.wellato.middleware.db.dao.DAOFactory;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.web.KonyAppConfig;
import com.wellato.web.WebProperties;
import com.wellato.web.device.DeviceDetails;
import com.wellato.web.device.DeviceIdentifier;
import com.wellato.web.device.DeviceIdentifierHeaderCapabilities;
import com.wellato.web.exception.ChannelNotFoundException;
import com.wellato.web.meta.model.MetaConfig;
import com.wellato.web.util.DeviceCommonUtils;
import com.solvavo.middleware.tenant.TenantThreadLocal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class KonyWebCommon {
    private static final Logger LOGGER = Logger.getLogger(KonyWebCommon.class);
    /**
     * Set through withServletContext and only read back by getServletContext in this class.
     */
    private ServletContext     context;
    /**
     * A null config fails with ServletException before the try block. Inside it, a blank spa value
     * or an empty chosen path raises ChannelNotFoundException. Every exception in the try is
     * logged, stored with the servlet path as the request attributes "GenericException" and
     * "OriginalServletPath", and rethrown, so an error handler can read them.
     */
    public String processDoRequest(HttpServletRequest request , HttpServletResponse response) throws ServletException , IOException {
        KonyAppConfig konyAppConfig = getAppConfigFromRequest(request);
        checkForAppConfig(konyAppConfig);
        setCharacterEncoding(request, response);
        try {
            if (StringUtils.isBlank(konyAppConfig.getSpa())) {
                throw new ChannelNotFoundException();
            }
            String url = processSpaRequests(request , response , konyAppConfig);
            if (StringUtils.isBlank(url)) {
                throw new ChannelNotFoundException("404");
            }
            // Runs only after a path was chosen; a failed page load aborts the request even though
            // the path is known.
            getHeadAndBodyContent(konyAppConfig);
            return url;
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T ,"Error while processing spa request" , e);
            request.setAttribute("GenericException" , e);
            request.setAttribute("OriginalServletPath" , request.getServletPath());
            throw e;
        }
    }
    /**
     * Always returns an empty string, so the headersJSON attribute set in navigateToSPA is the
     * Base64 of zero bytes, which is also empty.
     */
    public String getRequestHeadersJSON(HttpServletRequest httpRequest) {
        return "";
    }
    public ServletContext getServletContext() {
        return context;
    }
    public KonyWebCommon withServletContext(ServletContext scontext) {
        this.context = scontext;
        return this;
    }
    /**
     * Adds one property per parameter name, using getParameter, which gives only the first value;
     * ?a=1&a=2 becomes {"a":"1"}.
     */
    protected String getRequestParamsJSON(HttpServletRequest httpRequest) {
        final JsonObject paramJson = new JsonObject();
        httpRequest.getParameterMap().keySet().stream().forEach(key -> paramJson.addProperty(key , httpRequest.getParameter(key)));
        return paramJson.toString();
    }
    /**
     * The order of checks decides the channel. For example, a desktop client with desktop web
     * supported returns "desktopweb/index" without any device lookup. An empty return makes
     * processDoRequest raise the 404 channel exception.
     */
    protected String processSpaRequests(HttpServletRequest request , HttpServletResponse response , KonyAppConfig konyAppConfig) throws ServletException , IOException {
        DeviceIdentifierHeaderCapabilities capabilities = buildCapabilitesFromRequest(request);
        if (konyAppConfig.isDwSupported() && !DeviceCommonUtils.isMobileDevice(capabilities)) {
            return navigateToSPA(request , response , "desktopweb");
        }
        DeviceDetails deviceDetails = processPreferredML(request , konyAppConfig);
        String deviceUrl = processMobileAndTabletReq(request , response , konyAppConfig , deviceDetails);
        if (StringUtils.isNotBlank(deviceUrl)) {
            return deviceUrl;
        }
        boolean ipadRedirectEnabled = ipadRedirectEnabled();
        // Substring test on the configured spa value, reached only when desktop web is off and no
        // device markup matched.
        if (!konyAppConfig.isDwSupported() && ipadRedirectEnabled && konyAppConfig.getSpa().contains("spaipad")) {
            return navigateToSPA(request , response , "spaipad");
        }
        return konyAppConfig.isDwSupported() ? navigateToSPA(request , response , "desktopweb") : "";
    }
    protected Boolean ipadRedirectEnabled() {
        return (Boolean) WebProperties.ENABLE_IPAD_REDIRECT.getFromConfig();
    }
    protected DeviceIdentifierHeaderCapabilities buildCapabilitesFromRequest(HttpServletRequest request) {
        return DeviceCommonUtils.buildCapabilitesFromRequest(request);
    }
    /**
     * getSession(false) never creates a session, so the "spa" flag is stored only when one already
     * exists. The response is not touched; the result is just the markup plus "/index", e.g.
     * "spaipad/index".
     */
    protected String navigateToSPA(HttpServletRequest request , HttpServletResponse response , String preferredML) throws ServletException , IOException {
        HttpSession session = request.getSession(false);
        LOGGER.D().debugLog(Logger.T ,"Navigating to SPA");
        if (session != null) {
            session.setAttribute("spa" , "spa");
        }
        // The parameter JSON is Base64-encoded from getBytes() in the platform default charset
        // before being stored as a request attribute.
        String paramsJSON = Base64.getEncoder().encodeToString(getRequestParamsJSON(request).getBytes());
        request.setAttribute("paramsJSON" , paramsJSON);
        LOGGER.D().debugLog(Logger.T ,"paramsJSON: {}" , new Object[] { paramsJSON });
        String headersJSON = Base64.getEncoder().encodeToString(getRequestHeadersJSON(request).getBytes());
        request.setAttribute("headersJSON" , headersJSON);
        LOGGER.D().debugLog(Logger.T ,"headersJSON: {}" , new Object[] { headersJSON });
        String url = preferredML + "/index";
        LOGGER.D().debugLog(Logger.T ,"Navigating to SPA with session: {} to URL: {}" , new Object[] { session , url });
        return url;
    }
    private KonyAppConfig getAppConfigFromRequest(HttpServletRequest request) {
        return (KonyAppConfig) request.getAttribute("konyappconfig");
    }
    private void checkForAppConfig(KonyAppConfig konyAppConfig) throws ServletException {
        if (konyAppConfig == null) {
            LOGGER.E().errorLog(Logger.T ,"Kony Application Config is null. App is not properly Initialized");
            throw new ServletException(
                  " App is not properly initialized. Kony App Config is null. Try restarting the server");
        }
    }
    private void setCharacterEncoding(HttpServletRequest request , HttpServletResponse response) throws UnsupportedEncodingException {
        // A client-declared request encoding is kept; the response is always forced to UTF-8 HTML.
        if (request.getCharacterEncoding() == null) {
            request.setCharacterEncoding("utf-8");
        }
        response.setContentType("text/html;");
        response.setCharacterEncoding("utf-8");
    }
    private DeviceDetails processPreferredML(HttpServletRequest request , KonyAppConfig konyAppConfig) {
        // The device lookup reads the user agent from the request and returns a DeviceDetails
        // whose SPA markup may be null.
        return DeviceIdentifier.identifyPreferredMarkup(request , konyAppConfig.getDeviceDBLookup());
    }
    private String processMobileAndTabletReq(HttpServletRequest request , HttpServletResponse response , KonyAppConfig konyAppConfig , DeviceDetails deviceDetails)
          throws ServletException , IOException {
        String channel = "";
        if (deviceDetails != null && deviceDetails.getSpaMarkup() != null) {
            String preferredML = deviceDetails.getSpaMarkup();
            // Substring match against the configured spa value; a markup absent from it leaves the
            // channel empty so processSpaRequests falls through.
            if (konyAppConfig.getSpa().contains(preferredML)) {
                channel = navigateToSPA(request , response , preferredML);
            }
        }
        return channel;
    }
    /**
     * Head and body are checked for null separately, so each is fetched at most once per config
     * object while it stays cached. Any failure, including a missing blob or bad gzip data, is
     * wrapped in ServletException.
     */
    private void getHeadAndBodyContent(KonyAppConfig konyAppConfig) throws ServletException {
        MetaConfig metaConfig = konyAppConfig.getMetaConfig();
        String appId = konyAppConfig.getAppID();
        String resourceUrl = null;
        try {
            if (metaConfig.getIndexPage() != null) {
                if (konyAppConfig.getHeadPageContent() == null) {
                    resourceUrl = metaConfig.getIndexPage().getHeadPageFileName();
                    konyAppConfig.setHeadPageContent(getResource(appId , resourceUrl));
                }
                if (konyAppConfig.getBodyPageContent() == null) {
                    resourceUrl = metaConfig.getIndexPage().getBodyPageFileName();
                    konyAppConfig.setBodyPageContent(getResource(appId , resourceUrl));
                }
            }
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T ,"Error while processing Index Head page or Body page" , e);
            throw new ServletException(e);
        }
    }
    private String getResource(String appId , String resourceUrl) throws Exception {
        // The blob is keyed by resource name, app id and the tenant held in TenantThreadLocal for
        // the current thread.
        byte[] contentBlob = ((WebAppInfoDAO) DAOFactory.getDAO(WebAppInfoDAO.class)).getWebAppResourceBlob(resourceUrl , appId , TenantThreadLocal.get());
        // Stored content must be gzip-compressed; otherwise GZIPInputStream throws IOException.
        // The bytes are decoded with the platform default charset.
        contentBlob = IOUtils.toByteArray(new GZIPInputStream(new ByteArrayInputStream(contentBlob)));
        return new String(contentBlob);
    }
}
