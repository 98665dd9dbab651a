/*
 * Exposes three EAS publish endpoints under /v1/environments/{envid}/applications/eas. Each one
 * hands its servlet request, response and path values to EasAppPublishHandler and returns the
 * handler's String unchanged as the response body. Start and end are POST requests, and resources
 * is a GET.
 */
package com.wellato.console.admin.controllers;

import com.wellato.console.admin.handler.EasAppPublishHandler;
import com.wellato.mobilefabric.fendenor.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/v1")
public class EasAppPublishController {

    private static final Logger                LOGGER               = Logger.getLogger(EasAppPublishController.class);

    @Autowired
    private EasAppPublishHandler                easAppPublishHandler;
    @RequestMapping(value = "/environments/{envid}/applications/eas/start", method = RequestMethod.POST)
    @ResponseBody
    public String initEaspublish(HttpServletRequest request, HttpServletResponse response,
        @PathVariable("envid") String envid) {
        LOGGER.D().debugLog(Logger.T, "Inside EAS publish handler");
        // This endpoint always passes null as the handler's fourth argument.
        return easAppPublishHandler.startPublish(request, response, envid, null);
    }

    @RequestMapping(value = "/environments/{envid}/applications/eas/{guid}/end", method = RequestMethod.POST)
    @ResponseBody
    public String endEasPublish(HttpServletRequest request, HttpServletResponse response,
        @PathVariable("envid") String envid, @PathVariable("guid") String processguid) {
        // The {guid} path segment is passed to the handler as the process guid.
        return easAppPublishHandler.markEasPublishDone(request, response, envid, processguid);

    }

    @RequestMapping(value = "/environments/{envid}/applications/eas/resources", method = RequestMethod.GET)
    @ResponseBody
    public String getEASserviceDetails(HttpServletRequest request, HttpServletResponse response,
        @PathVariable("envid") String envid) {
        LOGGER.D().debugLog(Logger.T, "Inside EAS publish handler");
        // Both the parameter validation and the building of the service details are left to the
        // handler.
        return easAppPublishHandler.validateEASParamtersAndPrepareServiceResponse(request, response, envid);
    }
	
}
