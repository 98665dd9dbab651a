/*
 * Handles GET and POST on logout.htm by creating a new LogoutHandler for each call and returning
 * the view name from its doLogout, which is a redirect to the login page.
 */
package com.wellato.console.controllers;

import com.wellato.mobilefabric.fendenor.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("logout.htm")
public class LogoutController {

	private static final Logger LOGGER = Logger.getLogger(LogoutController.class);
	
	@RequestMapping(method = {RequestMethod.GET, RequestMethod.POST})
	public String performLogout(HttpServletRequest request, HttpServletResponse response) {
		LOGGER.D().debugLog(Logger.T, "Executing Logout Controller ***************");
		LogoutHandler loh = new LogoutHandler();
		return loh.doLogout(request, response);
	}
}
