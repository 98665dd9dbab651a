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
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * The Class AppController.
 */
@RestController
public class AppController {

	private static final Logger LOGGER = Logger.getLogger(AppController.class);

	@Autowired
	private ServletContext context;

	/**
	 * Gets the index page in different URIs with or with out trailing '/',
	 * "index" or "index.html".
	 *
	 * @param appId
	 *            the app code
	 * @param request
	 *            the request
	 * @param response
	 *            the response
	 * @return the index file
	 * @throws Exception
	 *             the exception
	 */

	@RequestMapping(value = {"/{appId}", "/{appId}/index", "/{appId}/index.html"}, method = {RequestMethod.GET, RequestMethod.POST})
	public ModelAndView getIndexFile(@PathVariable String appId, HttpServletRequest request, HttpServletResponse response) throws Exception {

		try {
			// Redirect to the URI with a trailing "/" when required
			if (AppsResponseUtils.isRedirectRequired(appId, request.getRequestURL().toString())) {
				// Appending "/" makes the redirect target end in a slash, and the query string is
				// carried over so parameters survive. For example, appId "demo" with query "a=1"
				// gives "redirect:/demo/?a=1".
				appId = appId + "/";

				if (StringUtils.isNotBlank(request.getQueryString())) {
					appId = appId + "?" + request.getQueryString();
				}

				return new ModelAndView("redirect:/" + appId);
			}
		
			KonyWebCommon webCommon = new KonyWebCommon();
			// TenantInterceptor.preHandle stores this attribute before the handler runs. The cast
			// assumes a TenantBeanImpl, which is the type both tenant managers build.
			TenantBeanImpl tenantBean = (TenantBeanImpl) request.getAttribute("tenantBean");
			KonyAppConfig konyappConfig = AppsUtil.getKonyAppConfig(request, appId, tenantBean);
			// The config is put on the request before processDoRequest is called, so it is there
			// for the whole call.
			request.setAttribute("konyappconfig", konyappConfig);

			String url = webCommon.withServletContext(context).processDoRequest(request, response);
			LOGGER.I().infoLog(Logger.T, "Requested Channel path is:{}", url);

			// Add the user configured response headers
			ResponseUtils.setUserConfiguredResponseHeaders(response, WebProperties.CUSTOM_RESPONSE_HEADERS);
			return new ModelAndView(url); 
		} catch (Exception ex) {
			// Log the exception and re-throw it
			AppErrorUtil.logAndthrow("index file", request, ex);
			// This is reached only if logAndthrow returns without throwing. In that case no view
			// is rendered.
			return null;
		}
	}

	/**
	 * Reads the resource files requested in URIs of pattern
	 * /{appId}/{cacheId}/**.
	 *
	 * @param appId
	 *            the app code
	 * @param cacheId
	 *            the cache id or nocache string
	 * @param request
	 *            the HttpServletRequest
	 * @param response
	 *            the HttpServletResponse
	 * @throws Exception
	 *             the exception
	 */
	@RequestMapping(value = "/{appId}/{cacheId}/**", method = RequestMethod.GET, produces = "*/*")
	@ResponseBody
	public void readResourceFromDB(@PathVariable final String appId, @PathVariable String cacheId, final HttpServletRequest request, final HttpServletResponse response) throws Exception {

		try {
			// The attribute holds the full path matched by the handler, and getResourceUrl turns
			// it into the resource key for this appId.
			String resourceUrl = AppsUtil.getResourceUrl((String) request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE), appId);

			LOGGER.I().infoLog(Logger.T, "Requested resource url path is:{}", resourceUrl);

			byte[] contentBlob = null;

			// Get the content for Web App resource from the DB
			LOGGER.I().infoLog(Logger.T, "Content Fetch started");
			// The lookup is scoped by the tenant id in TenantThreadLocal. The interceptor sets it
			// only when the tenant bean has a non-null id.
			contentBlob = ((WebAppInfoDAO) DAOFactory.getDAO(WebAppInfoDAO.class)).getWebAppResourceBlob(resourceUrl, appId, TenantThreadLocal.get());
			LOGGER.I().infoLog(Logger.T, "Content Fetch finished");

			// A missing resource gives a 404 with an empty body, and no system or user headers are
			// added.
			if (contentBlob == null) {
				LOGGER.E().errorLog(Logger.T, "No Such Resource Found /{}/{}", appId, resourceUrl);
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}

			String acceptEncoding = request.getHeader("Accept-Encoding");

			// Add the system specific resposne headers
			AppsResponseUtils.addSystemResponseHeaders(cacheId, resourceUrl, acceptEncoding, response);

			// Add the user configured resposne headers
			ResponseUtils.setUserConfiguredResponseHeaders(response, WebProperties.CUSTOM_RESPONSE_HEADERS);

			// The content is stored gzipped; if the response is not
			// gzip-encoded, send it decompressed.
			if (!StringUtils.equalsIgnoreCase("gzip", response.getHeader("Content-Encoding"))) {
				LOGGER.D().debugLog(Logger.T, "Requested resource {} without content encoding, so decompressing the gzip", resourceUrl);
				contentBlob = ResponseUtils.decompressGZIPContent(contentBlob);
			}

			// The body is written last because headers can no longer change once the output is
			// committed.
			response.getOutputStream().write(contentBlob);
		} catch (Exception ex) {
			// Log the exception and re-throw it
			AppErrorUtil.logAndthrow("resource file", request, ex);
		}
	}

	/**
	 * Reads the top level files requested in URIs of pattern
	 * /{appId}/{topLevelFiles}.
	 * 
	 * @param appId
	 *            the app code
	 * @param request
	 *            the client request
	 * @param response
	 *            the servlet response
	 * @throws Exception
	 *             the exception
	 */
	@RequestMapping(value = "/{appId}/{topLevelFiles}", method = RequestMethod.GET, produces = "*/*")
	@ResponseBody
	public void getTopLevelResourcesFromDB(@PathVariable final String appId, final HttpServletRequest request, final HttpServletResponse response) throws Exception {

		try {
			// Top level files are read without a cache id
			this.readResourceFromDB(appId, "nocache", request, response);
		} catch (Exception ex) {
			// Log the exception and re-throw it
			AppErrorUtil.logAndthrow("resource file", request, ex);
		}
	}

}
