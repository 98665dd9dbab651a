/*
 * Maps /servicemonitoralertsconfig to three endpoints: POST saves, GET reads and POST /delete
 * removes. Each forwards to ServiceMonitorAlertsConfigHandler, which also reschedules or clears
 * the alert jobs.
 */
package com.wellato.console.controllers;

import com.wellato.console.admin.domain.ServerMonitorAlertsConfig;
import com.wellato.console.utilities.JsonResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/servicemonitoralertsconfig")
public class ServiceMonitorAlertsConfigController {

	@Autowired
	private ServiceMonitorAlertsConfigHandler serviceMonitorAlertsConfigHandler;

	/**
	 * Spring binds the JSON request body to ServerMonitorAlertsConfig, and the handler persists it
	 * and replaces the scheduled alert jobs.
	 */
	@RequestMapping(method = RequestMethod.POST)
	@ResponseBody
	public JsonResponse saveServiceMonitorAlertsConfig(
			@RequestBody ServerMonitorAlertsConfig serverMonitorAlertsConfig) {
		return serviceMonitorAlertsConfigHandler.saveServerMonitorAlertsConfig(serverMonitorAlertsConfig);
	}

	@RequestMapping(method = RequestMethod.GET)
	@ResponseBody
	public ServerMonitorAlertsConfig getServiceMonitorAlertsConfig() {
		return serviceMonitorAlertsConfigHandler.getServerMonitorAlertsConfig();
	}

	/**
	 * Takes no id, because the handler's delete call takes none either; the alert jobs for every
	 * severity are cleared afterwards.
	 */
	@RequestMapping(value = "/delete", method = RequestMethod.POST)
	@ResponseBody
	public JsonResponse deleteServiceMonitorAlertsConfig() {
		return serviceMonitorAlertsConfigHandler.deletServerMonitorAlertsConfig();
	}

}
