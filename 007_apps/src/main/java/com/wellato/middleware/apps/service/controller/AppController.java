/*
 * Serves a tenant's web app over HTTP: its index page, its versioned resources and its top-level
 * files. Before any handler runs, TenantInterceptor puts the tenant bean on the request as
 * "tenantBean" and may put the tenant identifier in TenantThreadLocal; the handlers here read
 * both. The index handler turns the app config into a view name through KonyWebCommon. The
 * resource handlers read a stored blob from the database and write it as the body, gunzipping it
 * unless the response declares gzip encoding.
 */
package com.wellato.middleware.apps.service.controller;

import com.wellato.middleware.apps.AppsResponseUtils;
import com.wellato.middleware.apps.AppsUtil;
import com.wellato.middleware.apps.jdbc.dao.WebAppInfoDAO;
import com.wellato.middleware.apps.tenancy.TenantBeanImpl;
import com.wellato.middleware.db.dao.DAOFactory;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.web.KonyAppConfig;
import com.wellato.web.WebProperties;
import com.wellato.web.controller.KonyWebCommon;
import com.wellato.web.util.AppErrorUtil;
import com.solvavo.middleware.tenant.TenantThreadLocal;
import com.solvavo.middleware.utilities.ResponseUtils;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.ModelAndView;

@RestController
public class AppController {
    
    private static final Logger LOGGER = Logger.getLogger(AppController.class);
    
    @Autowired
    private ServletContext context;
    
    //This end-point is responsible for serving index file 
    @RequestMapping(value = {"/{appId}", "/{appId}/index"}, method = {RequestMethod.GET, RequestMethod.POST})
    public ModelAndView getIndexFile(@PathVariable String appId, HttpServletRequest request, HttpServletResponse response)
        throws Exception {
        // Any failure is passed to AppErrorUtil.logAndthrow with the label "index file".
        try {
            //Redirect for app root without "/"
            if (AppsResponseUtils.isRedirectRequired(appId,request.getRequestURL().toString())) {
                // A bare app root gets a trailing slash, and any query string is kept, so "shop"
                // with "a=1" becomes "redirect:/shop/?a=1".
                appId = appId + "/";
                if (StringUtils.isNotBlank(request.getQueryString())) {
                	appId = appId + '?' + request.getQueryString();
                }
                return new ModelAndView("redirect:/" + appId);
            }
            KonyWebCommon webCommon = new KonyWebCommon();
            
            // This attribute is set by TenantInterceptor.preHandle, so this handler depends on
            // that interceptor having run first.
            TenantBeanImpl tenantBean = (TenantBeanImpl) request.getAttribute("tenantBean");
            KonyAppConfig konyappConfig = AppsUtil.getKonyAppConfig(request, appId, tenantBean);
            
            // The config must be on the request under "konyappconfig" before processDoRequest,
            // which returns the view path rendered below.
            request.setAttribute("konyappconfig",konyappConfig);
            String url = webCommon.withServletContext(this.context).processDoRequest(request, response);
            LOGGER.I().infoLog(Logger.T, "Requested Channel path is:{}", url);
            ResponseUtils.setUserConfiguredResponseHeaders(response, WebProperties.CUSTOM_RESPONSE_HEADERS);
            return new ModelAndView(url);
        }
        catch (Exception ex) {
            AppErrorUtil.logAndthrow("index file", request, ex);
            // Reached only if logAndthrow returns instead of throwing.
            return null;
        }
    }
    //This end-point is responsible for serving resource files
    @RequestMapping(value = "/{appId}/{cacheId}/**", method = RequestMethod.GET, produces = "*/*")
    @ResponseBody
    public void readResourceFromDB(@PathVariable String appId, @PathVariable String cacheId, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            //Resolve the resource path from the path matched by the handler
            String resourceUrl = AppsUtil.getResourceUrl((String) request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE), appId);
            LOGGER.I().infoLog(Logger.T, "Requested resource url path is:{}", resourceUrl);
            LOGGER.I().infoLog(Logger.T, "Content Fetch started");
            // The lookup is keyed by resource path, appId and the tenant that the interceptor
            // stored in TenantThreadLocal, so the right tenant must already be bound to this
            // thread.
            byte content[] = ((WebAppInfoDAO) DAOFactory.getDAO(WebAppInfoDAO.class)).getWebAppResourceBlob(resourceUrl, appId, TenantThreadLocal.get());
            LOGGER.I().infoLog(Logger.T, "Content Fetch finished");
            // A null blob means nothing matched, so the handler sets 404 and returns without
            // writing a body or adding headers.
            if (content == null){
                LOGGER.E().errorLog(Logger.T, "No Such Resource Found /{}/{}", appId, resourceUrl);
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            
            String acceptEncodingHeader = request.getHeader(HttpHeaders.ACCEPT_ENCODING);
            // Headers go on before the body is written, because the encoding check below reads
            // Content-Encoding back from the response.
            AppsResponseUtils.addSystemResponseHeaders(cacheId, resourceUrl, acceptEncodingHeader, response);
            ResponseUtils.setUserConfiguredResponseHeaders(response, WebProperties.CUSTOM_RESPONSE_HEADERS);

            // The stored blob is gzipped, and equalsIgnoreCase is null-safe, so a missing
            // Content-Encoding header also leads to decompression before writing.
            if (!(org.apache.commons.lang3.StringUtils.equalsIgnoreCase("gzip",response.getHeader(HttpHeaders.CONTENT_ENCODING)))) {
                LOGGER.D().debugLog(Logger.T, "Requested resource {} without content encoding, so decompressing the gzip", resourceUrl); 
                content = ResponseUtils.decompressGZIPContent(content);
            }
            response.getOutputStream().write(content);
        }
        catch(Exception ex){
            AppErrorUtil.logAndthrow("resource file", request, ex);
        }
    }
    //This end-point is responsible for serving top level resource files
    @RequestMapping(value = "/{appId}/{topLevelFiles}", method = RequestMethod.GET, produces = "*/*")
    @ResponseBody
    public void getTopLevelResourcesFromDB(@PathVariable String appId, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            // Top-level files carry no cache segment, so the fixed value "nocache" stands in for
            // cacheId, and the resource path still comes from the matched request path.
            readResourceFromDB(appId, "nocache", request, response);
        }
        catch(Exception ex){
            AppErrorUtil.logAndthrow("resource file", request, ex);
        }
    }
}
