/*
 * Exposes form-mapping records over HTTP under /metadata/form: list them, read one by id, create a
 * batch, edit a batch and delete by id. Each endpoint passes its inputs and the servlet response
 * straight to FormMappingHandler. The handler picks the HTTP status and builds the returned value,
 * so the controller keeps no logic or state of its own. Each return value is written as the
 * response body.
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
public class FormMappingController {

    @Autowired
    private FormMappingHandler formMappingHandler;

    /**
     * The aid query parameter is optional. When it is absent or blank, the handler and MetaDataOp
     * return every form mapping instead of only one application's.
     */
    @RequestMapping(value = "/metadata/form", method = RequestMethod.GET)
    @ResponseBody
    public List<FormMapping> getAllFormMapping(@RequestParam(value = "aid", required = false) String aid,
        HttpServletResponse response) {
        return formMappingHandler.getAllFormMapping(aid, response);
    }

    @RequestMapping(value = "/metadata/form/{id}", method = RequestMethod.GET)
    @ResponseBody
    public FormMapping getFormMapping(@PathVariable("id") String id, HttpServletResponse response) {
        return formMappingHandler.getFormMapping(id, response);
    }

    /**
     * POST and PUT both take a JSON array, so a single mapping must still be sent wrapped in an
     * array.
     */
    @RequestMapping(value = "/metadata/form", method = RequestMethod.POST)
    @ResponseBody
    public JsonResponse saveFormMappings(@RequestBody FormMapping[] formMapping, HttpServletResponse response) {
        return formMappingHandler.saveFormMappings(formMapping, response);
    }

    @RequestMapping(value = "/metadata/form", method = RequestMethod.PUT)
    @ResponseBody
    public JsonResponse editFormMapping(@RequestBody FormMapping[] formMappings, HttpServletResponse response) {
        return formMappingHandler.editFormMapping(formMappings, response);
    }

    @RequestMapping(value = "/metadata/form/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public String deleteFormMapping(@PathVariable("id") String id, HttpServletResponse response) {
        return formMappingHandler.deleteFormMapping(id, response);
    }
}
