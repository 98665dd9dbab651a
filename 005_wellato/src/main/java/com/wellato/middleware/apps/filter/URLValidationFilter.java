/*
 * Servlet filter that, when URL validation is enabled, checks each request's decoded URI and its
 * parameters and answers 403 without continuing the chain when a check fails. The enabled flag is
 * read once when the filter instance is created, and the per-app whitelist JSON is parsed in init,
 * so doFilterCore depends on init having run. For an app with a whitelist entry, parameters are
 * first checked against that entry, and only those not whitelisted go through the generic file
 * inclusion check. Every other app has all its parameters checked generically.
 */
package com.wellato.middleware.apps.filter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.web.exception.URLValidationException;
import com.wellato.web.util.URLValidatorUtil;
import com.solvavo.middleware.common.AbstractFilter;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class URLValidationFilter extends AbstractFilter {

  private static final Logger LOGGER = Logger.getLogger(URLValidationFilter.class);
  /**
   * Starts empty, so when validation is disabled or parsing fails, has() is false and every app
   * gets the generic check.
   */
  private JsonObject urlWhiteListConfig = new JsonObject();
  private boolean urlValidationEnabled =
      (boolean) URLValidationProperties.URL_VALIDATION_ENABLED.getFromConfig();

  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
    super.init(filterConfig);
    try {
      if (urlValidationEnabled) {
        String urlWhiteListConfigStr =
            (String) URLValidationProperties.URL_WHITELIST_CONFIG.getFromConfig();
        LOGGER.D().debugLog(Logger.T, "Whitelist config JSON string received {}.",
            urlWhiteListConfigStr);
        // Only JsonParseException is caught; when it occurs, the empty whitelist stays in place.
        urlWhiteListConfig = JsonParser.parseString(urlWhiteListConfigStr).getAsJsonObject();
      }
    } catch (JsonParseException exception) {
      LOGGER.E().errorLog(Logger.T, "Whitelist JSON configuration parsing failed.", exception);
    }
  }

  @Override
  protected void doFilterCore(HttpServletRequest request, HttpServletResponse response,
      FilterChain filterChain) throws Exception {
    LOGGER.D().debugLog(Logger.T, "Inside doFilterCore of UrlValidationFilter class.");
    if (urlValidationEnabled) {
      LOGGER.D().debugLog(Logger.T, "Url validation is enabled");
      try {
        // Individual URL Validation
        URLValidatorUtil.validate(URLDecoder.decode(request.getRequestURI(), StandardCharsets.UTF_8.name()));

        String appName = URLValidatorUtil.getAppName(request.getRequestURI(), request.getContextPath());

        if (urlWhiteListConfig.has(appName)) {
          LOGGER.D().debugLog(Logger.T, "{} is present in white list config.", appName);
          // The app's entry must be a JSON object, or getAsJsonObject throws.
          JsonObject appWhitelistConfig = urlWhiteListConfig.get(appName).getAsJsonObject();
          Map<String, String[]> paramsNotWhitelisted = URLValidatorUtil
              .validateAgainstWhitelistConfig(request.getParameterMap(), appWhitelistConfig);
          URLValidatorUtil.performGenericFileInclusionValidation(paramsNotWhitelisted);
        } else {
          LOGGER.D().debugLog(Logger.T, "{} is not present in white list config.", appName);
          URLValidatorUtil.performGenericFileInclusionValidation(request.getParameterMap());
        }
      } catch (URLValidationException exception) {
        LOGGER.E().errorLog(Logger.T, "Error occurred while validation.", exception);
        // Only URLValidationException becomes a bare 403; other exceptions propagate out of the
        // filter.
        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        return;
      }

    }
    // Reached when validation is disabled or every check passed.
    filterChain.doFilter(request, response);
  }
}
