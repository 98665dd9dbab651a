/*
 * Handles GET /healthcheck by logging an info message and answering 200 with an empty body. It
 * touches no database or configuration, so it only shows that the application is deployed and
 * answering requests.
 */
package com.wellato.middleware.apps.healthcheck;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class HealthCheckController {
	
	private static final com.wellato.mobilefabric.fendenor.Logger LOGGER = com.wellato.mobilefabric.fendenor.Logger
			.getLogger(HealthCheckController.class);

	@RequestMapping(value = "/healthcheck", method = RequestMethod.GET)
	public void getHealthCheck(HttpServletRequest request, HttpServletResponse response) throws Exception {
		LOGGER.I().infoLog(com.wellato.mobilefabric.fendenor.Logger.T, "Healthcheck for apps.war passed.");
		response.setStatus(HttpServletResponse.SC_OK);
	}
}
