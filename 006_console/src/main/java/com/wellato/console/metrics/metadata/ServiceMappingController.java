/*
 * Exposes service-mapping records over HTTP under /metadata/service, with the same routes as the
 * form-mapping controller. The routes list mappings with an optional aid filter, read one by id,
 * create a batch with POST, edit a batch with PUT and delete by id. Every endpoint hands its
 * inputs and the servlet response to ServiceMappingHandler and returns the result as the response
 * body. The controller itself sets no status.
 */
package com.wellato.console.metrics.metadata;

import com.wellato.console.utilities.JsonResponse;

import java.util.List;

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
public class ServiceMappingController {

    @Autowired
    private ServiceMappingHandler serviceMappingHandler;

    @RequestMapping(value = "/metadata/service", method = RequestMethod.GET)
    @ResponseBody
    public List<ServiceMapping> getAllServiceMapping(
        @RequestParam(value = "aid", required = false) String aid, HttpServletResponse response) {
        // aid is optional, and when the request omits it Spring passes null.
        return serviceMappingHandler.getAllServiceMapping(aid, response);
    }

    @RequestMapping(value = "/metadata/service/{id}", method = RequestMethod.GET)
    @ResponseBody
    public ServiceMapping getServiceMapping(@PathVariable("id") String id, HttpServletResponse response) {
        // The id path segment arrives as a String, and any conversion to a number is left to the
        // handler.
        return serviceMappingHandler.getServiceMapping(id, response);
    }

    @RequestMapping(value = "/metadata/service", method = RequestMethod.POST)
    @ResponseBody
    public JsonResponse saveServiceMappings(@RequestBody ServiceMapping[] serviceMappings,
        HttpServletResponse response) {
        // The body must be a JSON array of mappings, even for a single item.
        return serviceMappingHandler.saveServiceMappings(serviceMappings, response);
    }

    @RequestMapping(value = "/metadata/service", method = RequestMethod.PUT)
    @ResponseBody
    public JsonResponse editServiceMapping(@RequestBody ServiceMapping[] serviceMappings,
        HttpServletResponse response) {
        return serviceMappingHandler.editServiceMapping(serviceMappings, response);
    }

    @RequestMapping(value = "/metadata/service/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public String deleteServiceMapping(@PathVariable("id") String id, HttpServletResponse response) {
        // Returns a plain String body, unlike the JsonResponse returned by the create and edit
        // endpoints.
        return serviceMappingHandler.deleteServiceMapping(id, response);
    }
}
