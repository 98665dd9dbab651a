/*
 * Exposes two console endpoints that hand all their work to LoginHandler: a GET to oauth runs the
 * OAuth login flow and returns the view or redirect it chooses, and a GET to sessionValidation
 * returns JSON describing the caller's current session.
 */
package com.wellato.console.controllers;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class LoginController {
	
	@Autowired
	private LoginHandler loginHandler;

	@RequestMapping(value = "oauth", method = RequestMethod.GET)
	public String paasOAuth(HttpServletRequest req, HttpServletResponse res) throws Exception {
		return loginHandler.provideLogin(req, res);
	}
	
	@RequestMapping(value = "sessionValidation", method = RequestMethod.GET)
	public @ResponseBody JSONObject sessionValidation(HttpServletRequest request) {

		return loginHandler.getSessionDetails(request);
	}

	
}
