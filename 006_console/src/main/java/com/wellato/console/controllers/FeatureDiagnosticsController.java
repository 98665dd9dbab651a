/*
 * Exposes GET /v1/diagnostics and passes the request to FeatureDiagnosticsHandler; because of
 * @ResponseBody, the JSON string it returns is written as the response body instead of being read
 * as a view name.
 */
package com.wellato.console.controllers;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class FeatureDiagnosticsController {

    @Autowired
    private FeatureDiagnosticsHandler featureDiagnosticsHandler;

    @ResponseBody
    @RequestMapping(value = "/v1/diagnostics", method = RequestMethod.GET)
    public String featureDiagnostics(HttpServletRequest request, HttpServletResponse response) {
        return featureDiagnosticsHandler.collectFeatureDiagnostics(request, response);
    }

}
