/*
 * Exposes environment operations under /v1/environments over HTTP. Each endpoint passes the
 * servlet request, response and raw body or parameters straight to MobFabEnvHandler and returns
 * the handler's string as the response body, so all validation and status handling happen in that
 * handler.
 */
package com.wellato.console.admin.controllers;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/v1/environments")
public class MobFabEnvController {

	@Autowired
	private MobFabEnvHandler mobFabEnvHandler;
	
	 /**
	  * POST /v1/environments/check forwards the unparsed request body to the handler's
	  * registration check.
	  */
	 @RequestMapping(value = "/check", method = RequestMethod.POST)
     public @ResponseBody String canRegisterEnv(HttpServletRequest request, HttpServletResponse response,
             @RequestBody String checkPayload) {
		 return mobFabEnvHandler.canRegisterEnv(request, response, checkPayload);
     }

	/**
	 * POST on the base path creates an environment; the body is passed through as an unparsed
	 * string.
	 */
	@RequestMapping(method = RequestMethod.POST)
	public @ResponseBody String createEnvironment(HttpServletRequest request, HttpServletResponse response,
			@RequestBody String checkPayload) {
		return mobFabEnvHandler.createEnvironment(request, response, checkPayload);
	}
	
	@RequestMapping(method = RequestMethod.PUT)
    public @ResponseBody String updateEnvironment(HttpServletRequest request, HttpServletResponse response,
            @RequestBody String payload) {
        return mobFabEnvHandler.updateEnvironment(request, response, payload);
    }
	
	/**
	 * The delete_data query parameter is optional and defaults to the string "false"; it is passed
	 * on as text, not converted to a boolean.
	 */
	@RequestMapping(value = "/{envguid}", method = RequestMethod.DELETE)
	public @ResponseBody String deleteEnvironment(HttpServletRequest request, @PathVariable String envguid, HttpServletResponse response,
				@RequestParam(value = "delete_data", defaultValue = "false", required = false) String isDelete ) {
		return mobFabEnvHandler.deleteEnvironment(request, envguid, response, isDelete);
	}
	
	/**
	 * GET on the base path takes no parameters here; anything it needs comes from the request
	 * itself.
	 */
	@RequestMapping(method = RequestMethod.GET)
	public @ResponseBody String getEnvironment(HttpServletRequest request, HttpServletResponse response) {
		return mobFabEnvHandler.getEnvironment(request, response);
	}
	
    
}
