/*
 * Authenticates console API requests before they reach the rest of the chain. doFilterCore lets
 * OPTIONS requests and token-metadata paths through untouched and otherwise calls authenticate.
 * authenticate chooses between the gateway auth service and HTTP Basic credentials, and on failure
 * writes a 401 JSON-typed response itself. Failures on either path surface as exceptions whose
 * message becomes the response body. Protected hooks wrap the static lookups and logins so a
 * subclass can replace them.
 */
package com.wellato.console.filters;

import com.wellato.api.common.ServiceConstants;
import com.wellato.api.gateway.GatewayConfig;
import com.wellato.api.gateway.GatewayException;
import com.wellato.console.admin.auth.ServerSecurityUtil;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.common.AbstractFilter;
import com.solvavo.middleware.environment.EnvironmentFactory;
import com.solvavo.middleware.http.HttpMethods;
import com.solvavo.middleware.mbaas.MBAASGateWayWrapper;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.RequestUtils;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.crypto.codec.Base64;

public class MFAuthenticationFilter extends AbstractFilter {
  /** Logger */
  private static final Logger LOGGER = Logger.getLogger(MFAuthenticationFilter.class);

  /** Non environment URL path list */
  private static final List<String> NON_ENV_URL_PATH_LIST =
    Arrays.asList("/applications", "/services", "/publishable", "/webapp",
        "/acquirePublishLock", "/releasePublishLock", "/serverjarsinfo");

  @Override
  public void doFilterCore(HttpServletRequest request, HttpServletResponse response,
      FilterChain chain) throws Exception {
    // StringUtils.startsWith returns false for a null path info, so requests without one fall
    // through to authentication.
    if (request.getMethod().equals(HttpMethods.OPTIONS.name()) ||
        StringUtils.startsWith(request.getPathInfo(), "/v1/token/metadata/")) {
      chain.doFilter(request, response);
      return;
    }

    boolean isAuthenticated = authenticate(request, response);

    // On failure authenticate has already set the 401 response, so the chain is simply not
    // continued.
    if (isAuthenticated) {
      chain.doFilter(request, response);
    }
  }

  /**
   * To check whether incoming request is for Environments API call
   *
   * @param requestPath
   *            - Incoming request path
   * @return Returns true for all Environment APIs calls except those specified
   *         in {@link #NON_ENV_URL_PATH_LIST} in this list
   */
  boolean isEnvironmentsAPI(String requestPath) {
    // For example, /environments/dev returns true, while /environments/dev/applications/x returns
    // false because it contains /applications; a path without /environments returns false.
    if (requestPath != null && requestPath.contains("/environments")) {
      for (String urlPath : NON_ENV_URL_PATH_LIST) {
        if (requestPath.contains(urlPath)) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  private boolean authenticate(HttpServletRequest request, HttpServletResponse response)
      throws IOException {
    boolean isAuthenticated = false;
    String errMsg = "Authentication failed";

    boolean isEnvironmentsAPI = isEnvironmentsAPI(request.getPathInfo());
    try {
      // Environment APIs always use Basic auth, even when the gateway is enabled; every other path
      // uses the gateway only when the environment reports it enabled.
      if (!isEnvironmentsAPI && isGatewayEnabled()) {
        // Gateway enabled
        isAuthenticated = authenticateWithAuthSvc(request, response);
      } else {
        // Gateway disabled or environments operations
        isAuthenticated = authenticateWithBasicAuth(request);
      }
    } catch (Exception e) {
      // Exceptions from either login path, including the JSON strings built in
      // authenticateWithAuthSvc, replace the default message when their message is non-empty.
      errMsg = StringUtils.defaultIfEmpty(e.getMessage(), errMsg);
    }

    if (!isAuthenticated) {
      if (isEnvironmentsAPI) {
        // The WWW-Authenticate challenge is sent only for environment APIs, the path that accepts
        // Basic credentials, and uses the server name as realm.
        response.addHeader("WWW-Authenticate", "Basic realm=\"" + request.getServerName() + "\"");
      }
      response.setContentType("application/json; charset=UTF-8");
      response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      response.getWriter().write(errMsg);
    }

    return isAuthenticated;
  }

  private boolean authenticateWithAuthSvc(HttpServletRequest request,
      HttpServletResponse response) throws Exception {
    boolean isAuthenticated = false;

    String requestUrl = request.getRequestURL().toString();
    String requestedMethod = request.getMethod();
    // the command-line tool sends its identity token under the newer vendor prefix
    String authToken = StringUtils.defaultIfBlank(request.getHeader("X-Kony-Authorization"),
        request.getHeader(ServiceConstants.X_KONY_AUTHORIZATION_HEADER));
    String requestId = getRequestId(request);

    TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);

    try {
      isAuthenticated = loginAuthSvc(authToken, requestUrl, requestId, tenantBean, requestedMethod);
    } catch (IllegalStateException e) {
      LOGGER.E().errorLog(Logger.T, "MBaaS Gateway Authentication failed ", e);
      String errorMsg = "{\"errcode\":\"00000\",\"errmsg\":\"URL syntax error with given request\"}";
      // Rethrowing as a plain Exception with a JSON message lets authenticate write that JSON as
      // the 401 body.
      throw new Exception(errorMsg);
    } catch (GatewayException e) {
      LOGGER.E().errorLog(Logger.T,  "Gateway Exception Occurred", e);
      response.addHeader("X-Kony-MFCode", e.getError().getMfCode());
      // Carriage returns and line feeds become spaces so the request id stays a single-line header
      // value; a null id becomes an empty string.
      requestId = requestId == null ? "" : requestId.replace((char) 13, ' ').replace('\n', ' ');
      response.addHeader("X-Kony-RequestId", requestId);
      String errorMsg = String.format(
          "{\"%s\":\"%s\",\"%s\":\"%s\",\"errmsg\":\"%s\"}",
          "mfcode", e.getError().getMfCode(),
          "requestid", requestId,
          e.getMessage());
      throw new Exception(errorMsg);
    }

    return isAuthenticated;
  }

  private boolean authenticateWithBasicAuth(HttpServletRequest request) throws Exception {
    String authorization = request.getHeader("Authorization");

    // Without a Basic header this returns false rather than throwing, so authenticate answers with
    // its default message.
    if (authorization != null && authorization.startsWith("Basic ")) {
      byte[] authBytes;
      try {
        authBytes = Base64.decode(authorization.substring("Basic ".length()).getBytes());
        String basicAuth = new String(authBytes);
        // Only the first colon separates user name and password
        String[] tokens = basicAuth.trim().split(":", 2);
        String username = tokens[0];
        String password = tokens[1];

        if (!loginBasicAuth(username, password)) {
          return false;
        }

        // Both session attributes receive the same user name after a successful login.
        request.getSession().setAttribute("loggedInUserName", username);
        request.getSession().setAttribute("loggedinUserStringId", username);

        return true;
      } catch (Exception e) {
        LOGGER.W().warnLog(Logger.T, "Decoding basic auth failed", e);
        throw e;
      }
    }

    return false;
  }

  /**
   * Checks isGatewayEnabled parameter
   */
  protected boolean isGatewayEnabled() {
    return EnvironmentFactory.getEnvironment().isGatewayEnabled();
  }

  /**
   * Login using Auth Service
   *
   * @param authToken authorization token
   * @param requestUrl request url
   * @param requestId request id
   * @param tenantBean tenant bean
   * @param requestedMethod request method
   * @return Returns boolean value.
   * @throws GatewayException gateway exception
   */
  protected boolean loginAuthSvc(String authToken, String requestUrl, String requestId,
      TenantBean<AppCache> tenantBean, String requestedMethod) throws GatewayException {
    String logicalURL = "admin/api/v1/";
    // The gateway config is resolved per tenant from the token and URL. Authorization is checked
    // against the fixed admin/api/v1/ logical URL with the caller's HTTP method.
    GatewayConfig gateWayConfig = tenantBean.getGatewayConfig(authToken, requestUrl);
    return new MBAASGateWayWrapper(authToken, requestId, gateWayConfig).isAuthorized(logicalURL, requestedMethod);
  }

  /**
   * Basic Auth login
   *
   * @param username user name
   * @param password password
   * @return Returns boolean value.
   */
  protected boolean loginBasicAuth(String username, String password) {
    return ServerSecurityUtil.login(username, password);
  }

  /**
   * Gets Request id form HttpServletRequest
   *
   * @param request servlet request
   * @return Returns request id
   */
  protected String getRequestId(HttpServletRequest request) {
    return RequestUtils.getRequestId(request);
  }
}
