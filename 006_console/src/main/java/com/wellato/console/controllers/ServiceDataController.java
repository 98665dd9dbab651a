/*
 * Serves the app service-data screens. loadServiceData gets a view name from ServiceDataHandler
 * and turns the marker result "xsserror" into a redirect. getServiceData returns the handler's map
 * of DisplayServiceView objects as JSON, and getServiceStatus reports whether an app version is
 * deployed. All three mappings accept both GET and POST.
 */
package com.wellato.console.controllers;

import com.wellato.admin.deployment.DeployResponseBean;
import com.wellato.console.admin.domain.AppInfo;
import com.wellato.console.admin.ui.bean.DisplayServiceView;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.commons.vo.AppVersion;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ServiceDataController {

  private static final Logger LOGGER = Logger.getLogger(ServiceDataController.class);

  @Autowired private ServiceDataHandler serviceDataHandler;

  /** Loads the service data view; redirects to the XSS error page when the handler flags the request. */
  @RequestMapping(
      value = "/apps/serviceData.html",
      method = {RequestMethod.GET, RequestMethod.POST})
  public String loadServiceData(
      final HttpServletRequest request, final HttpServletResponse response, final ModelMap model)
      throws IOException {

    LOGGER.D().debugLog(Logger.T, "Inside loadServiceData");
    // The handler may fill the model as well as choose the view. Its result is compared with
    // "xsserror" ignoring case, so "XSSERROR" also redirects.
    final String viewPage = serviceDataHandler.loadServices(request, model);
    if ("xsserror".equalsIgnoreCase(viewPage)) {
      // The target is built from the context path so it resolves under any deployment root; for
      // example, context "/console" gives "/console/xsserror.jsp".
      response.sendRedirect(request.getContextPath() + "/xsserror.jsp");
      // sendRedirect has already written the response, and returning null tells Spring not to
      // render a view on top of it.
      return null;
    }
    return viewPage;
  }

  /**
   * The four path segments are passed to the handler as raw strings; no parsing or checking
   * happens here.
   */
  @RequestMapping(
      value = "/apps/getServiceData/{appId}/{serviceId}/{APIVersion}/{from}",
      method = {RequestMethod.GET, RequestMethod.POST})
  @ResponseBody
  public Map<String, DisplayServiceView> getServiceData(
      @PathVariable("appId") final String appId,
      @PathVariable("serviceId") final String serviceId,
      @PathVariable("APIVersion") final String apiVersion,
      @PathVariable("from") final String from,
      final HttpServletRequest request,
      final HttpServletResponse response)
      throws IOException {
    LOGGER.D().debugLog(Logger.T, "Inside getServiceData");
    // @ResponseBody serializes the returned map straight into the response body.
    return serviceDataHandler.getServices(request, appId, serviceId, apiVersion, from);
  }

  /**
   * The path puts the version before the appId, while AppVersion takes the appId first.
   */
  @RequestMapping(
      value = "/apps/getServiceStatus/{version}/{appId}",
      method = {RequestMethod.GET, RequestMethod.POST})
  @ResponseBody
  public Boolean getServiceStatus(
      @PathVariable("appId") final String appId, @PathVariable("version") final String version)
      throws IOException {
    LOGGER.D().debugLog(Logger.T, "Inside getServiceStatus");
    final AppInfo appInfo = serviceDataHandler.getAppInfoWithIdAndVersion(new AppVersion(appId, version));
    // A missing app gives false rather than an error. A status of "DEPLOYED" gives true, while
    // "undeployed" or a null status gives false, since equalsIgnoreCase(null) is false.
    return (appInfo != null
        && DeployResponseBean.DeployStatus.deployed.name().equalsIgnoreCase(appInfo.getAppStatus()));
  }
}
