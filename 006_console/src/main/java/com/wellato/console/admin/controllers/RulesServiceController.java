/*
 * Spring controller under /v1 that maps rule operations for an environment id onto RulesService.
 * Each handler passes its path variables and, where given, the raw servlet request and response
 * straight through, and returns the service's ResponseEntity as is. Reading a rule comes in two
 * routes that differ only in the final boolean argument. Update, delete and plain read share one
 * path and are told apart by the HTTP method; a separate route looks up an update status by
 * numeric id.
 */
package com.wellato.console.admin.controllers;

import com.wellato.console.admin.service.RulesService;
import com.wellato.console.utilities.RuleJsonResponse;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping(value = "/v1")
public class RulesServiceController {

	@Autowired
	private RulesService rulesService;

	@RequestMapping(value = "/{envid}/rules/{ruleSet}/{version}/{rule}", method = RequestMethod.GET)
	public @ResponseBody ResponseEntity<RuleJsonResponse> getRule(HttpServletRequest request, HttpServletResponse response,
																  @PathVariable("envid") String envid, @PathVariable("ruleSet") String ruleSet,
																  @PathVariable("version") String version,  @PathVariable("rule") String rule) throws IOException{
		// The plain read passes true and the /runtime route passes false; what that flag changes
		// is decided inside RulesService.
		return rulesService.getRule(request,response,envid,ruleSet,version,rule,true);
	}

	/**
	 * The extra "runtime" segment gives this path six parts, so it never matches the five-part
	 * rule path above.
	 */
	@RequestMapping(value = "/{envid}/rules/{ruleSet}/{version}/{rule}/runtime", method = RequestMethod.GET)
	public @ResponseBody ResponseEntity<RuleJsonResponse> getRuntimeRule(HttpServletRequest request, HttpServletResponse response,
	@PathVariable("envid") String envid, @PathVariable("ruleSet") String ruleSet,
	@PathVariable("version") String version, @PathVariable("rule") String rule) throws IOException {
		return rulesService.getRule(request,response,envid,ruleSet,version,rule,false);
	}

	/**
	 * Accepts multipart or plain text; ruleFile is optional, so a text/plain request reaches the
	 * service with ruleFile null.
	 */
	@RequestMapping(value = "/{envid}/rules/{ruleSet}/{version}/{rule}", method = RequestMethod.POST,  consumes = {MediaType.MULTIPART_FORM_DATA_VALUE, MediaType.TEXT_PLAIN_VALUE})
	public @ResponseBody ResponseEntity<RuleJsonResponse> updateRule(HttpServletRequest request, HttpServletResponse response,
																	 @PathVariable("envid") String envid, @PathVariable("ruleSet") String ruleSet,
																	 @PathVariable("version") String version,  @PathVariable("rule") String rule,
																	 @RequestParam(name = "ruleFile", required = false) MultipartFile ruleFile) throws IOException{
		return rulesService.updateRule(request,response,envid,ruleSet,version,rule,ruleFile);
	}

	@RequestMapping(value = "/{envid}/rules/{ruleSet}/{version}/{rule}", method = RequestMethod.DELETE)
	public @ResponseBody ResponseEntity<RuleJsonResponse> deleteRuntimeRule(HttpServletRequest request, HttpServletResponse response,
																	  @PathVariable("envid") String envid, @PathVariable("ruleSet") String ruleSet,
																	  @PathVariable("version") String version,  @PathVariable("rule") String rule) throws IOException {
			return rulesService.deleteRule(request,response,envid,ruleSet,version,rule);
	}

	/**
	 * The path has four segments, so it cannot collide with the five-segment rule paths; a
	 * non-numeric id fails Spring's conversion to long and never reaches the service.
	 */
	@RequestMapping(value = "/{envid}/rules/status/{id}", method = RequestMethod.GET)
	public @ResponseBody ResponseEntity<RuleJsonResponse> getRuleUpdateStatus(HttpServletRequest request, HttpServletResponse response,
			@PathVariable("envid") String envid ,@PathVariable("id") long id) throws IOException {
			return rulesService.getRuleUpdateStatus(request,response,envid,id);
	}

	@RequestMapping(value = "/{envid}/ruleSetNames", method = RequestMethod.GET)
	public @ResponseBody ResponseEntity<RuleJsonResponse> getAllRuleSet(@PathVariable("envid") String envid) {
		return rulesService.getAllRuleSetNames(envid);
	}

	/**
	 * The ".+" pattern keeps dots in the last segment, so a version such as "1.0" arrives whole
	 * instead of being cut at the dot as a file extension; in the other routes version is not the
	 * last segment and needs no pattern.
	 */
	@RequestMapping(value = "/{envid}/ruleNames/{ruleSet}/{version:.+}", method = RequestMethod.GET)
	public @ResponseBody ResponseEntity<RuleJsonResponse> getRuleNameForSpecifiedRuleSetAndVersion(@PathVariable("envid") String envid, @PathVariable("ruleSet") String ruleSet, @PathVariable("version") String version) {
		return rulesService.getRuleNames(envid,ruleSet,version);
	}

}
