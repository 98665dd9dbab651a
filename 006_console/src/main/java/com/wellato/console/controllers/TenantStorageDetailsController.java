/*
 * Exposes a GET endpoint that returns the calling tenant's storage usage as a response body. It
 * takes the tenant from the request and passes the optional force flag to
 * TenantStorageDetailsHandler. Any failure becomes a 500 JSON error written directly to the
 * response.
 */
package com.wellato.console.controllers;

import com.google.gson.JsonObject;
import com.wellato.console.admin.storage.limit.sqs.message.TenantStorageDetail;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.TenantUtilities;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TenantStorageDetailsController {

    @Autowired
    private TenantStorageDetailsHandler tenantStorageDetailsHandler;

    /**
     * force defaults to false when the parameter is absent and is passed through as the handler's
     * force-refresh flag.
     */
    @RequestMapping(value = "/getStorageDetails", method = RequestMethod.GET)
    public @ResponseBody TenantStorageDetail getTenantStorageDetails(
            @RequestParam(value = "force", required = false, defaultValue = "false") boolean force,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Both a failed tenant lookup and the handler's exception when no data is found end up in
        // the catch below.
        try {
            TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
            return tenantStorageDetailsHandler.getTenantStorageDetails(tenantBean, force);
        } catch (Exception e) {
            response.setStatus(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode());
            JsonObject errorResponse = new JsonObject();
            errorResponse.addProperty("StatusCode",
                    Response.Status.INTERNAL_SERVER_ERROR.getStatusCode());
            errorResponse.addProperty("Status",
                    "Error");
            errorResponse.addProperty("ErrorMessage",
                    "Error while getting the storage details");
            // The error JSON has StatusCode 500, Status Error and a fixed message, and is printed
            // to the writer; the original exception text is not included.
            response.getWriter().print(errorResponse);
        }
        // Reached only after the error body has been written, since the success path returns
        // inside the try.
        return null;

    }


}
