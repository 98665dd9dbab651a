/*
 * Storage schema endpoints: drop a schema, export or import one service's data as CSV, bulk-import
 * from one upload, and report whether a service has data. Each method reads the tenant bean from
 * the request and takes its environment id property. It passes that id, with the service name
 * where there is one, to StorageSchemaHandler, which does the work. Only the data check turns an
 * IllegalArgumentException into an HTTP 400.
 */
package com.wellato.console.controllers;

import com.wellato.console.admin.bulkimport.BulkImportStatus;
import com.wellato.console.admin.bulkimport.ServiceDataStatus;
import com.wellato.console.utilities.JsonResponse;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class StorageSchemaController {
	
	@Autowired
	private StorageSchemaHandler schemaHandler;

	/**
	 * service_name is optional, and a missing value reaches the handler as null. The mapping
	 * accepts GET as well as POST.
	 */
	@RequestMapping( value = "/storage/dropschema", method = { RequestMethod.GET, RequestMethod.POST})
	@ResponseBody
	public JsonResponse doDelete(@RequestParam(value = "service_name", required = false) String serviceName,
			 HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The cast is unchecked and assumes the request's tenant bean is parameterized with
		// AppCache. The environment id is looked up using the enum constant's name as the property
		// key.
		TenantBean<AppCache> tenantBean = (TenantBean<AppCache>) TenantUtilities.getTenantBeanFromRequest(request);
		String envGuid= tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_ID.name());
		return schemaHandler.dropSchema(serviceName,envGuid);
	}
	
	/**
	 * The method returns void, and the handler receives the servlet response to write the export
	 * into. The format is fixed to "csv".
	 */
	@RequestMapping( value = "/storage/{service_name}/export", method = RequestMethod.GET)
	@ResponseBody
	public void doExport(@PathVariable(value = "service_name") String serviceName,
					HttpServletRequest request, HttpServletResponse response) throws Exception {
		TenantBean<AppCache> tenantBean = (TenantBean<AppCache>) TenantUtilities.getTenantBeanFromRequest(request);
		String envGuid= tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_ID.name());
		schemaHandler.exportSchema(serviceName, "csv", response,envGuid);
	}
	
	/**
	 * The upload comes as the multipart part named "storagezip", and the format is fixed to "csv".
	 */
	@RequestMapping( value = "/storage/{service_name}/import", method = RequestMethod.POST)
	@ResponseBody
	public JsonResponse doImport(@PathVariable(value = "service_name") String serviceName
			, @RequestParam("storagezip") MultipartFile file, HttpServletRequest request)
	throws Exception
	{ 
		TenantBean<AppCache> tenantBean = (TenantBean<AppCache>) TenantUtilities.getTenantBeanFromRequest(request);
		String envGuid= tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_ID.name());
		return schemaHandler.importSchema(serviceName, file, "csv",envGuid);
	}
	
	/* Bulk Import Services API Start */
	
	@RequestMapping( value = "/storage/bulkimport", method = RequestMethod.POST)
	@ResponseBody
	public BulkImportStatus doBlukImport(@RequestParam("storagebulkzip") MultipartFile file, HttpServletRequest request)
			throws Exception
	{
		// Unlike the single-service calls, bulk import takes no service name and also passes the
		// tenant id from the same tenant bean.
		TenantBean<AppCache> tenantBean = (TenantBean<AppCache>) TenantUtilities.getTenantBeanFromRequest(request);
		String envGuid= tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_ID.name());
		return schemaHandler.bulkImportServicesData(file, "csv", envGuid,tenantBean.getTenantId());
	}
	
	/* Bulk Import Services API End */
	@RequestMapping( value = "/storage/{service_name}/hasdata", method = RequestMethod.GET)
	@ResponseBody
	public ServiceDataStatus checkServiceHasData(@PathVariable(value = "service_name") String serviceName
			, HttpServletRequest request, HttpServletResponse response)
	throws Exception
	{
		// The tenant lookup sits inside the try, but only IllegalArgumentException is caught. It
		// becomes a 400 with the exception's message, and other exceptions propagate to Spring.
		try {
			TenantBean<AppCache> tenantBean = (TenantBean<AppCache>) TenantUtilities.getTenantBeanFromRequest(request);
			String envGuid = tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_ID.name());
			return schemaHandler.getServiceDataStatus(serviceName, envGuid);
		} catch (IllegalArgumentException e) {
			response.sendError(Response.Status.BAD_REQUEST.getStatusCode(), e.getMessage());
			// The error was already sent, so the null return adds no body.
			return null;
		}
	}
}
