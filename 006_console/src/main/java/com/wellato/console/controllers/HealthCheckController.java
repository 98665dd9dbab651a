/*
 * Routes /healthcheck for GET and POST to HealthCheckHandler. A plain request gets the
 * "healthcheck" view, filled by the handler. A request carrying an "output" parameter gets JSON
 * written straight to the response.
 */
package com.wellato.console.controllers;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class HealthCheckController {

    @Autowired 
    private HealthCheckHandler healthCheckHandler;

	@RequestMapping(value = "/healthcheck", method = { RequestMethod.GET, RequestMethod.POST })
	public String checkHealth(final HttpServletRequest request, HttpServletResponse response, ModelMap model) {
        return healthCheckHandler.getHealthCheckPage(request, response);
	}

	/**
	 * params = "output" makes Spring choose this method over checkHealth when that parameter is
	 * present; the bound values are not passed on, because the handler reads includeApps and force
	 * from the request again.
	 */
	@RequestMapping(value = "/healthcheck", method = { RequestMethod.GET, RequestMethod.POST }, params = "output")
	public ModelAndView appsHealthCheck(@RequestParam(value = "output", required = true) String output,
            @RequestParam(value = "includeApps", required = false) String includeApps,
            @RequestParam(value = "force", required = false) String force,
            HttpServletRequest request, HttpServletResponse response, ModelMap model) {
        return healthCheckHandler.getHealthCheckIncludingApps(request, response);
	}
}
