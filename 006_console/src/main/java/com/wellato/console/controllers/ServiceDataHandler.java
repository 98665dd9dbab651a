/*
 * Builds what a service test console shows for one service of an app version: input parameters,
 * header parameters, endpoint and pass-through flags, keyed by HTTP method or by object operation.
 * loadServices checks the request and records context in the session, then getServiceView resolves
 * the Service and fills the session and a ServiceBean in the model. To resolve a service it tries
 * the DisplayServicesHandler cache first, then rebuilds the Application from content stored
 * through AppInfoService. getServices rebuilds the Application, builds one view per method or
 * operation, then overlays header and input values saved in the session. For looping or composite
 * connectors, buildServiceParams recurses through the services named in "service" config params to
 * gather their inputs.
 */
package com.wellato.console.controllers;

import com.wellato.adapter.DataAdapterFactory;
import com.wellato.console.admin.domain.AppInfo;
import com.wellato.console.admin.service.AppInfoService;
import com.wellato.console.admin.ui.bean.DisplayServiceView;
import com.wellato.console.admin.ui.bean.ParamBean;
import com.wellato.console.admin.util.AdminUtil;
import com.wellato.console.common.ServiceBean;
import com.wellato.console.utilities.GeneralUtils;
import com.wellato.console.utilities.InputValidator;
import com.wellato.console.utilities.ServiceUtil;
import com.wellato.console.utilities.SharedServiceDetails;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.api.OperationSecurityLevel;
import com.solvavo.middleware.appservices.common.constants.OperationEnum;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.identityproviders.IdentityProviderType;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.impl.ApplicationHelper;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.registry.impl.KonyAppCache;
import com.solvavo.middleware.registry.vo.Application;
import com.solvavo.middleware.registry.vo.ConfigParam;
import com.solvavo.middleware.registry.vo.Header;
import com.solvavo.middleware.registry.vo.Operationmapping;
import com.solvavo.middleware.registry.vo.Param;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.registry.vo.ServiceInput;
import com.solvavo.middleware.registry.vo.Services;
import com.solvavo.middleware.registry.vo.TemplateParam;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.EncodeUtils;
import com.solvavo.middleware.utilities.MiddlewareUtils;
import com.solvavo.middleware.utilities.ServiceUtils;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.ui.ModelMap;

@Component
public class ServiceDataHandler {

	private static final Logger LOGGER = Logger.getLogger(ServiceDataHandler.class);
	/**
	 * Used only by getServiceFromCache, the first place getService looks.
	 */
	@Autowired
	private DisplayServicesHandler displaySerHandler;

	/**
	 * Supplies stored app content, which ApplicationHelper turns into an Application when the
	 * cache has no answer.
	 */
	@Autowired
	private AppInfoService appInfoService;

	/**
	 * Returns a view name: "xsserror" when any of the three parameters fails validation, "apps"
	 * when a required id is blank, otherwise the result of getServiceView.
	 */
	public String loadServices(HttpServletRequest request, ModelMap model) throws IOException {
		String serviceId = request.getParameter("serviceId");
		String serviceFrom = request.getParameter("from");
		String appId = request.getParameter("appId");
		if (!InputValidator.isInputValid(serviceId) || !InputValidator.isInputValid(appId)
				|| !InputValidator.isInputValid(serviceFrom)) {
			return "xsserror";
		} else {
			ServiceBean serviceBean = new ServiceBean();
			HttpSession session = request.getSession();
			// Object-service requests need appId and objectId; serviceId is still validated but
			// may be blank here, which is why getServiceView trims it null-safely.
			if ("objSer".equalsIgnoreCase(serviceFrom)) {
				String objectId = request.getParameter("objectId");
				if (StringUtils.isBlank(appId) || StringUtils.isBlank(objectId)) {
					return "apps";
				}
				// These object attributes go into the session alongside the ServiceBean so that
				// later requests in the same session can read them.
				session.setAttribute("objectId", objectId);
				serviceBean.setObjectId(objectId);
				session.setAttribute("operationType",
						request.getParameter("operationType"));
				session.setAttribute("objectType", request.getParameter("objectType"));
			} else {
				if (StringUtils.isBlank(appId) || StringUtils.isBlank(serviceId)) {
					return "apps";
				}
			}
			return getServiceView(request, model, serviceBean, session, appId, serviceId, serviceFrom);
		}
	}

	/**
	 * Returns null on invalid input, on a blank appId or serviceId, or when the Application cannot
	 * be built. Otherwise it returns a map from HTTP method or object operation name to its view,
	 * with saved session values already applied.
	 */
	public Map<String, DisplayServiceView> getServices(HttpServletRequest request, String appId, String serviceId,
			String apiVersion, String serviceFrom) throws IOException {
		LOGGER.D().debugLog(Logger.T, "App id: {}, Services id: {}, API Verison: {}", appId, serviceId, apiVersion);
		if (!InputValidator.isInputValid(serviceId) || !InputValidator.isInputValid(appId)
				|| !InputValidator.isInputValid(serviceFrom)) {
			return null;
		} else {
			appId = appId.trim();
			serviceId = serviceId.trim();
			Application application = null;
			// The Application is loaded only when both ids are non-blank, so a blank id falls
			// through to the null return below.
			if (StringUtils.isNotBlank(appId) && StringUtils.isNotBlank(serviceId)) {
				application = getAppWithIdAndVersion(appId, apiVersion);
			}
			if (application == null)
				return null;
			Map<String, DisplayServiceView> displayServiceViewMap = new HashMap<>();
			HttpSession session = request.getSession();
			if ("objSer".equalsIgnoreCase(serviceFrom)) {
				// prepareAppMetadata, called inside getObjectsServiceData, needs the tenant's
				// environment id.
				TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
				String envGuid = tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_ID.name());
				// On the object path serviceId carries the object id, and it lands in the objectId
				// parameter. A fresh list collects the header params.
				getObjectsServiceData(appId, apiVersion, serviceFrom, serviceId, displayServiceViewMap, application,
						new ArrayList<>(), envGuid);
			} else {
				// Fresh containers are passed in and filled in place; only displayServiceViewMap
				// is read after this call.
				getIntOrOrchServiceData(appId, serviceId, apiVersion, serviceFrom, displayServiceViewMap,
						new HashMap<String, List<String>>(), application, session, new HashMap<>(), new ArrayList<>());
			}
			// Must run after the map is built, because it edits the ParamBeans already held by the
			// views.
			updateSessionValuesForAllOperations(appId, serviceId, apiVersion, displayServiceViewMap, session);
			LOGGER.D().debugLog(Logger.T, "Service data : {}", displayServiceViewMap);
			return displayServiceViewMap;
		}
	}

	/**
	 * For each operation it looks up two session entries under keys generated from (appId,
	 * apiVersion, serviceId, operation), with the suffixes "headers" and "paramnames". Saved
	 * values become defaults on the matching params.
	 */
	private void updateSessionValuesForAllOperations(String appId, String serviceId, String apiVersion,
			Map<String, DisplayServiceView> displayServiceViewMap, HttpSession session) {
		Set<String> operations = displayServiceViewMap.keySet();
		for (String operationName : operations) {
			String headerSessionKey = GeneralUtils.generateKey(appId, apiVersion, serviceId, operationName,
					"headers");
			String paramSessionKey = GeneralUtils.generateKey(appId, apiVersion, serviceId, operationName,
					"paramnames");
			if (session.getAttribute(headerSessionKey) != null) {
				// The casts assume the session stores these entries as String-to-String maps.
				Map<String, String> headerMapFromSession = (Map<String, String>) session
						.getAttribute(headerSessionKey);
				setHeaderParamsFromSession(displayServiceViewMap, headerMapFromSession, operationName);
			}
			if (session.getAttribute(paramSessionKey) != null) {
				Map<String, String> headerMapFromSession = (Map<String, String>) session.getAttribute(paramSessionKey);
				setInputParamsFromSession(displayServiceViewMap, headerMapFromSession, operationName);
			}
		}
	}

	/**
	 * Session keys are stored encoded, so each one is decoded before it is compared exactly with a
	 * param name, and its value becomes the default. If several keys decode to the same name, the
	 * one iterated last wins. Unmatched keys are ignored, and an operation missing from the map
	 * does nothing.
	 */
	public void setInputParamsFromSession(Map<String, DisplayServiceView> displayServiceViewMap,
			Map<String, String> inputMapFromSession, String operationType) {

		if (displayServiceViewMap.get(operationType) != null) {
			List<ParamBean> serviceInputParams = displayServiceViewMap.get(operationType).getServiceInputParams();
			if (serviceInputParams.size() != 0 && inputMapFromSession.size() != 0) {
				for (ParamBean param : serviceInputParams) {
					for (Map.Entry<String, String> entry : inputMapFromSession.entrySet()) {
						if (param.getName().equals(EncodeUtils.decode(entry.getKey()))) {
							param.setDefaultValue(entry.getValue());
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the session map so that removing matched keys never changes the stored entry. Matched
	 * headers get the saved value as their default, and each saved header that matches nothing is
	 * appended as a new ParamBean.
	 */
	public void setHeaderParamsFromSession(Map<String, DisplayServiceView> displayServiceViewMap,
			Map<String, String> inputMapFromSession, String operationType) {
		Set<String> addedParamsSet = new HashSet<>();
		Map<String, String> headersMapFromSession = new HashMap<>();
		headersMapFromSession.putAll(inputMapFromSession);
		// No null check: within this class it is called only with operation names taken from the
		// map's own key set.
		List<ParamBean> serviceheaderParams = displayServiceViewMap.get(operationType).getHeadersParams();
		if (serviceheaderParams.size() != 0) {
			for (Map.Entry<String, String> entry : headersMapFromSession.entrySet()) {
				for (ParamBean param : serviceheaderParams) {
					if (param.getName().equals(EncodeUtils.decode(entry.getKey()))) {
						param.setDefaultValue(entry.getValue());
						addedParamsSet.add(entry.getKey());
						// Stops at the first header with that name, so a duplicate-named header
						// later in the list keeps its old default.
						break;
					}
				}
			}
		}
		// Removes matched keys in their encoded form. If the view has no headers, nothing matched,
		// so every saved header is appended.
		headersMapFromSession.keySet().removeAll(addedParamsSet);
		for (Map.Entry<String, String> entry : headersMapFromSession.entrySet()) {
			ParamBean p = new ParamBean();
			p.setName(EncodeUtils.decode(entry.getKey()));
			p.setDefaultValue(entry.getValue());
			serviceheaderParams.add(p);
		}
	}

	/**
	 * Builds one view for a non-object service and registers it under each supported HTTP method.
	 * If the id is not in the Application, the map stays empty.
	 */
	private void getIntOrOrchServiceData(String appId, String serviceId, String apiVersion, String serviceFrom,
			Map<String, DisplayServiceView> displayServiceViewMap, Map<String, List<String>> serviceParamsMap,
			Application application, HttpSession session, Map<String, String> paramNames, List<Param> hParams) {
		DisplayServiceView serviceData = new DisplayServiceView();
		Service service = application.getServices().getServiceById(serviceId);
		if (service != null) {
			// Also records the identity provider type in the session.
			setIdentityProviderInputParams(session, paramNames, service);
			// Connector inputs come from the services the connector calls; any other service uses
			// its own params, template params, datasets and records.
			if (ServiceUtil.isLoopingOrCompositeConnector(service.getServiceType())) {
				LOGGER.D().debugLog(Logger.T, "isCompositeConnector is true, so adding params");
				getOrchestrationServiceSpecficData(appId, serviceData, serviceParamsMap, service);
			} else {
				serviceData.setServiceInputParams(readInputAndTemplateParams(service));
			}
		}
		// With no service nothing is added, so getServices returns an empty map.
		if (service == null)
			return;
		hParams = getHeaderParamsFromService(serviceId, serviceFrom, appId, apiVersion, hParams, service);
		serviceData.setHeadersParams(AdminUtil.convertParamToInputParamBean(hParams));
		serviceData.setBodyPassThrough(ServiceUtils.isRequestPassThrough(service));
		String endPointValue = service.getServiceConfig().getConfigParamValue("endpointUrl");
		if (endPointValue != null)
			serviceData.setEndPointURL(endPointValue);
		// The config value is a comma-separated method list. For example "GET,POST" puts the same
		// view object under both keys, so session overlays for one method show under the other
		// too. Entries are not trimmed, so "GET, POST" gives the key " POST".
		String httpMethodsValue = service.getServiceConfig().getConfigParamValue("kony_http_supported_methods");
		if (StringUtils.isNotBlank(httpMethodsValue)) {
			String[] httpSupportedMethods = httpMethodsValue.split(",");
			for (String httpMethod : httpSupportedMethods) {
				displayServiceViewMap.put(httpMethod, serviceData);
			}
		} else {
			// Without a configured method list the view is offered only under POST.
			displayServiceViewMap.put("POST", serviceData);
		}
		LOGGER.D().debugLog(Logger.T, "getIntOrOrchServiceData success");
	}

	/**
	 * Order of the result: plain params and template params (converted together), then datasets,
	 * then records. It needs a non-null ServiceInput, params list and template params list.
	 */
	public List<ParamBean> readInputAndTemplateParams(Service service) {
		ServiceInput serviceInput = service.getServiceInput();
		List<Param> params = new ArrayList<>();
		params.addAll(serviceInput.getParams());
		List<ParamBean> dataSetParamsBean = getDataSetParamsBean(serviceInput);
		List<ParamBean> recordParamsBean = getRecordsParamsBean(serviceInput);
		List<TemplateParam> templateParams = serviceInput.getTemplateParams();
		for (TemplateParam templateParam : templateParams) {
			params.addAll(templateParam.getParam());
		}
		List<ParamBean> paramsBean = AdminUtil.convertParamToInputParamBean(params);
		paramsBean.addAll(dataSetParamsBean);
		paramsBean.addAll(recordParamsBean);
		return paramsBean;
	}

	/**
	 * Both helpers convert a single part of the service input, and readInputAndTemplateParams uses
	 * each of them.
	 */
	public List<ParamBean> getRecordsParamsBean(ServiceInput serviceInput) {
		return AdminUtil.convertRecordsToParamBean(serviceInput.getRecords());
	}

	public List<ParamBean> getDataSetParamsBean(ServiceInput serviceInput) {
		return AdminUtil.convertDatasetsToParamBean(serviceInput.getDatasets());
	}

	/**
	 * The connector's input list is the key set gathered by parseServices. It is re-keyed by name,
	 * so two entries with the same name keep only the service list iterated last.
	 */
	private void getOrchestrationServiceSpecficData(String appId, DisplayServiceView serviceData,
			Map<String, List<String>> serviceParamsMap, Service service) {
		SharedServiceDetails sharedServiceDetails = parseServices(appId, service);
		serviceData.setServiceInputParams(
				AdminUtil.convertParamToInputParamBean(new ArrayList<>(sharedServiceDetails.getServiceParamsMap().keySet())));
		for (Map.Entry<Param, List<String>> entry : sharedServiceDetails.getServiceParamsMap().entrySet()) {
			serviceParamsMap.put(entry.getKey().getName(), entry.getValue());
		}
		serviceData.setSourceServiceForOrchParams(serviceParamsMap);
	}

	/**
	 * Builds fresh metadata in a local KonyAppCache, then looks up objectId's operation mappings.
	 * Each non-private operation becomes one view keyed by its operation name. An object with no
	 * mappings leaves the map empty.
	 */
	private void getObjectsServiceData(String appId, String apiVersion, String serviceFrom, String objectId,
			Map<String, DisplayServiceView> displayServiceViewList, Application application, List<Param> hParams,
			String envGuid) {
		LOGGER.I().infoLog(Logger.T, "Inside getObjectsServiceData");
		Services services = application.getServices();
		KonyAppCache appCache = new KonyAppCache();
		AppVersion appVersion = new AppVersion(appId, apiVersion);
		ApplicationHelper.prepareAppMetadata(application, appCache, appVersion, envGuid);
		ApplicationMetadata appMetadata = appCache.getAppMetadata(appVersion);
		Map<String, Operationmapping> objectOperatonMapping = appMetadata.getOperatonMapingsMap().get(objectId);

		if (objectOperatonMapping == null) {
			LOGGER.I().infoLog(Logger.T, "no object Operaton Mapped for this object: {}", objectId);
			return;
		}

		for (String operationName : objectOperatonMapping.keySet()) {
			Service service = services.getServiceById(objectOperatonMapping.get(operationName).getServiceid());
			if (OperationSecurityLevel.isPrivate(service.getSecurity())) {
				continue;
			}
			DisplayServiceView displayServiceView = new DisplayServiceView();
			// Only "get" operations take inputs, and those come from the template param named
			// "odatastring" (case-insensitive).
			if ("get".equalsIgnoreCase(operationName)) {
				List<TemplateParam> templateParam = service.getServiceInput().getTemplateParams();
				for (TemplateParam tParam : templateParam) {
					if (tParam.getName().equalsIgnoreCase("odatastring")) {
						displayServiceView.setServiceInputParams(AdminUtil.convertParamToInputParamBean(tParam.getParam()));
					}
				}
			}
			// The operation name is passed as the serviceId argument, so the partialupdate check
			// there tests the operation name.
			hParams = getHeaderParamsFromService(operationName, serviceFrom, appId, apiVersion, hParams, service);
			displayServiceView.setHeadersParams(AdminUtil.convertParamToInputParamBean(hParams));
			// The view's appId receives the id of the service this operation maps to.
			displayServiceView.setAppId(objectOperatonMapping.get(operationName).getServiceid());
			displayServiceView.setBodyPassThrough(ServiceUtils.isRequestPassThrough(service));
			displayServiceViewList.put(operationName, displayServiceView);
			// The shared list is emptied after its beans are built, so the next operation's
			// headers do not carry over.
			hParams.clear();
		}
	}

	/**
	 * Method to get service object from service id. Service will be obtained
	 * either from in memory cache or from database
	 * 
	 * @param serviceId
	 *            - serviceId
	 * @param appVersion
	 *            - app id and version
	 * @return Service - Service for given service id, if found; null otherwise.
	 */
	Service getService(String serviceId, AppVersion appVersion) {
		// A missing AppInfo or unreadable content throws inside the try; it is logged and the
		// method returns null.
		Service service = getServiceFromCache(serviceId, appVersion);
		if (service == null) {
			AppInfo appInfo = getAppInfoWithIdAndVersion(appVersion);
			try {
				Application app = ApplicationHelper.buildApplication(appInfo.getAppContent().getBinaryStream());
				service = app.getServices().getServiceById(serviceId);
			} catch (Exception ex) {
				LOGGER.E().errorLog(Logger.T, "Service not found in database", ex);
			}
		}
		return service;
	}

	/**
	 * Method to get service object from cache
	 * 
	 * @param serviceId
	 *            - serviceId
	 * @param appVersion
	 *            - app id and version
	 * @return Service object
	 */

	public Service getServiceFromCache(String serviceId, AppVersion appVersion) {
		// Argument order for the handler is app id, version, service id.
		return displaySerHandler.getService(appVersion.getAppId(), appVersion.getVersion(), serviceId);
	}

	/**
	 * Method to get metadata from database
	 * 
	 * @param appVersion
	 *            - app id and version
	 * @return AppInfo the different metadata obtained from database
	 */
	public AppInfo getAppInfoWithIdAndVersion(AppVersion appVersion) {
		return appInfoService.getAppInfoByIdAndVersion(appVersion.getAppId(), appVersion.getVersion());
	}

	/**
	 * Skipped in the default environment. Otherwise it stores the configured identityProviderType
	 * in the session, which may be null. Salesforce adds access_token and instance_url with empty
	 * values; OAuth2 adds only access_token.
	 */
	private void setIdentityProviderInputParams(HttpSession session, Map<String, String> paramNames, Service service) {
		// adding identity provider specific inputs
		if (service != null && !MiddlewareUtils.isDefaultEnvironment()) {

			// picking up the identity provider specific input data based on the
			// identity provider type
			String identityProviderType = service.getServiceConfig().getConfigParamValue("identityProviderType");
			session.setAttribute("identityProviderType", identityProviderType);

			if (IdentityProviderType.SALESFORCE.nameEquals(identityProviderType)) {
				paramNames.put("access_token", "");
				paramNames.put("instance_url", "");
			} else if (IdentityProviderType.OAUTH2.nameEquals(identityProviderType)) {
				paramNames.put("access_token", "");
			}
		}
	}

	/**
	 * Same provider rules, but it records Param objects against serviceName in the shared details.
	 * buildServiceParams calls it before adding the service's own params.
	 */
	private void setIdentityProviderInputParams(Service service, SharedServiceDetails serviceDetails,
			String serviceName) {
		// adding identity provider specific inputs
		if (service != null && !MiddlewareUtils.isDefaultEnvironment()) {

			// picking up the identity provider specific input data based on the
			// identity provider type
			String identityProviderType = service.getServiceConfig().getConfigParamValue("identityProviderType");

			if (IdentityProviderType.SALESFORCE.nameEquals(identityProviderType)) {
				// adding access token input field
				Param param1 = new Param();
				param1.setName("access_token");
				serviceDetails.addServiceParamsMap(param1, serviceName);
				// adding instance url input field
				Param param2 = new Param();
				param2.setName("instance_url");
				serviceDetails.addServiceParamsMap(param2, serviceName);
			} else if (IdentityProviderType.OAUTH2.nameEquals(identityProviderType)) {
				// adding access token input field
				Param param1 = new Param();
				param1.setName("access_token");
				serviceDetails.addServiceParamsMap(param1, serviceName);
			}
		}
	}

	/**
	 * Appends to the caller's list and returns the filtered result, which callers reassign. It
	 * adds every Header's params. For object requests whose adapter is an integration service, it
	 * also adds the headers of that backing service. Partial-update ids get an
	 * X-HTTP-Method-Override header. A null service skips straight to filtering.
	 */
	List<Param> getHeaderParamsFromService(String serviceId, String serviceFrom, String appId, String apiVersion,
			List<Param> hParams, Service service) {
		if (service != null) {
			for (Header h : service.getServiceInput().getHeaders()) {
				hParams.addAll(h.getParam());
			}
			String adapterType = service.getServiceConfig().getConfigParamValue("adaptertype");
			// The backing service is only looked up for object requests with this adapter type; if
			// it cannot be resolved, only the object's own headers are kept.
			if ("objSer".equalsIgnoreCase(serviceFrom)
					&& DataAdapterFactory.DataAdapterType.KONY_INTEGRATION_SERVICE.toString().equals(adapterType)) {
				Service integrationServiceOfSdo = getIntegrationServiceFromSDO(appId, serviceId, apiVersion, service);
				if (integrationServiceOfSdo != null) {
					for (Header h : integrationServiceOfSdo.getServiceInput().getHeaders()) {
						hParams.addAll(h.getParam());
					}
				}
			}
			// Matches any id that starts with the partialupdate operation name.
			if (serviceId.startsWith(OperationEnum.partialupdate.name())) {
				Param httpMethodOverride = new Param();
				httpMethodOverride.setName("X-HTTP-Method-Override");
				hParams.add(httpMethodOverride);
			}
		}
		hParams = ServiceUtil.filterParamsByExpressionAndConstantScope(hParams);
		return hParams;
	}

	/**
	 * Reads the "service" config param. "B" means service B in the same app. "A.B" means service B
	 * in app A; tokens after the second are ignored. The incoming serviceId and apiVersion are
	 * always replaced.
	 */
	private Service getIntegrationServiceFromSDO(String appId, String serviceId, String apiVersion, Service service) {

		ConfigParam configParam = service.getServiceConfig().getConfigParam("service");
		String configValue = configParam.getValue();

		String tokens[] = configValue.split("\\.");

		if (tokens.length == 1) {
			// in same app, different service
			serviceId = tokens[0];
		} else {
			// different app, different service
			appId = tokens[0];
			serviceId = tokens[1];
		}

		// The config param's own version wins; without one, version 1.0 is used.
		apiVersion = configParam.getApiVersion() != null ? configParam.getApiVersion() : "1.0";

		AppVersion appVersion = new AppVersion(appId, apiVersion);

		return getService(serviceId, appVersion);
	}

	/**
	 * Returns details gathered by walking the service and, for connectors, the services they call.
	 */
	public SharedServiceDetails parseServices(String appId, Service service) {

		SharedServiceDetails serviceDetails = new SharedServiceDetails();

		Map<String, SharedServiceDetails> serviceMap = new HashMap<>();

		buildServiceParams(service, serviceDetails);

		serviceMap.put(service.getId(), serviceDetails);

		return serviceDetails;
	}

	/**
	 * An ordinary service contributes its params and template params, null-tolerant, each mapped
	 * to its id, after any identity provider params. A connector instead walks its config:
	 * exec_type sets the execute type, and each "service" entry is resolved and walked
	 * recursively.
	 */
	private void buildServiceParams(Service service, SharedServiceDetails serviceDetails) {

		ArrayList<Param> params;
		String serviceType = service.getServiceType();
		// Set again at every level of the walk, so the final value is the type of the last service
		// visited.
		serviceDetails.setServiceType(serviceType);

		if (!serviceType.equalsIgnoreCase("CompositeConnector") && !"LoopingConnector".equalsIgnoreCase(serviceType)) {
			String serviceName = service.getId();

			LOGGER.D().debugLog(Logger.T, "Inside parseServices checking input params for the service : {}", serviceName);

			ServiceInput si = service.getServiceInput();
			params = new ArrayList<Param>();
			if (si != null) {
				if (si.getParams() != null) {
					params.addAll(si.getParams());
				}
				ArrayList<TemplateParam> templateParams = si.getTemplateParams();
				if (params != null && templateParams != null) {
					for (TemplateParam templateParam : templateParams) {
						ArrayList<Param> tParam = templateParam.getParam();
						if (tParam != null) {
							params.addAll(tParam);
						}
					}
				}
			}

			setIdentityProviderInputParams(service, serviceDetails, serviceName);

			for (Param param : params) {
				serviceDetails.addServiceParamsMap(param, serviceName);
			}
		} else {
			for (ConfigParam confParam : service.getServiceConfig().getServiceConfig()) {
				String confParamName = confParam.getName();
				String confParamValue = confParam.getValue();

				if ("exec_type".equals(confParamName)) {
					serviceDetails.setExecuteType(confParamValue);
				} else if ("service".equals(confParamName)) {
					if (StringUtils.isBlank(confParam.getApiVersion())) {
						// The default is written onto the ConfigParam object itself, so later
						// reads of that object see 1.0.
						confParam.setApiVersion("1.0");
					}
					// The callee's app comes from the config param's appid, not from the caller's
					// app.
					AppVersion appVersion = new AppVersion(confParam.getAppid(), confParam.getApiVersion());
					Service service1 = getService(confParamValue, appVersion);
					if (service1 != null) {
						buildServiceParams(service1, serviceDetails);
					}
				}
			}
		}
	}

	/**
	 * Maps name to value: params whose source is session get placeholder text, and datasets and
	 * records get empty strings. Later puts overwrite earlier ones in this order: params,
	 * datasets, records, template params.
	 */
	public Map<String, String> getServiceParamNames(Service service) {
		ServiceInput serviceInput = service.getServiceInput();
		Map<String, String> paramNames = new HashMap<>();
		serviceInput.getParams().forEach(param -> paramNames.put(param.getName(), getParamValue(param)));
		if (serviceInput.getDatasets() != null)
			serviceInput.getDatasets().forEach(dataset -> paramNames.put(dataset.getId(), ""));
		if (serviceInput.getRecords() != null)
			serviceInput.getRecords().forEach(record -> paramNames.put(record.getId(), ""));
		List<TemplateParam> tempParams = serviceInput.getTemplateParams();
		// Only the first template param's params are read, and null entries are skipped.
		if (tempParams.size() > 0) {
			List<Param> params = tempParams.get(0).getParam();
			for (Param param : params) {
				if (param != null) {
					paramNames.put(param.getName(), getParamValue(param));
				}
			}
		}
		return paramNames;
	}

	/**
	 * Any failure, including a missing AppInfo, is logged and gives null.
	 */
	public Application getAppWithIdAndVersion(String appID, String version) {
		LOGGER.D().debugLog(Logger.T, "inside getAllServicesOfApp");

		try {
			AppInfo appInfo = appInfoService.getAppInfoByIdAndVersion(appID, version);
			return ApplicationHelper.buildApplication(appInfo.getAppContent().getBinaryStream());
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Excepton occurred while reading services ", e);
		}
		return null;
	}

	/**
	 * Needs a non-null source; the match on "session" ignores case.
	 */
	private static String getParamValue(Param param) {
		return (param.getSource().equalsIgnoreCase("session")) ? "Value retrieved from session"
				: param.getDefaultValue();
	}

	/**
	 * Resolves the service, then stores connector details or param names in the session, along
	 * with ids, origin, version and headers. It fills the ServiceBean and returns the
	 * "serviceView" view name.
	 */
	private String getServiceView(HttpServletRequest request, ModelMap model, ServiceBean serviceBean,
			HttpSession session, String appId, String serviceId, String serviceFrom) {
		String apiVersion = request.getParameter("APIVersion");
		LOGGER.D().debugLog(Logger.T, "App id : {}, Services id : {}, API Verison : {}", appId, serviceId, apiVersion);
		// appId is non-blank after the caller's checks; serviceId may be blank or null on the
		// object path.
		appId = appId.trim();
		serviceId = StringUtils.trim(serviceId);
		AppVersion appVersion = new AppVersion(appId, apiVersion);
		Service service = getService(serviceId, appVersion);
		Map<String, String> paramNamesMap = null;
		if (service != null) {
			if (ServiceUtil.isLoopingOrCompositeConnector(service.getServiceType())) {
				LOGGER.D().debugLog(Logger.T, "isCompositeConnector is true, so adding params");
				SharedServiceDetails sharedServiceDetails = parseServices(appId, service);
				session.setAttribute("sharedServiceDetails", sharedServiceDetails);
			} else {
				// A null value removes the attribute from the session, dropping details left over
				// from an earlier connector.
				session.setAttribute("sharedServiceDetails", null);
				paramNamesMap = getServiceParamNames(service);
			}
		}
		// adding identity provider specific inputs
		setIdentityProviderInputParams(session, paramNamesMap != null ? paramNamesMap : new HashMap<>(), service);
		// Runs after the identity provider step, so names that step added to paramNamesMap are
		// copied too. With no service, or with a connector, the list stays empty.
		List<String> paramNames = new ArrayList<>();
		if (paramNamesMap != null)
			paramNames.addAll(paramNamesMap.keySet());
		session.setAttribute("appId", appId);
		session.setAttribute("from", serviceFrom);
		session.setAttribute("paramnames", paramNames);
		// A blank version leaves any APIVersion already in the session unchanged.
		if (StringUtils.isNotBlank(apiVersion)) {
			session.setAttribute("APIVersion", apiVersion);
		}
		serviceBean.setAppId(appId);
		session.setAttribute("serviceId", serviceId);
		serviceBean.setServiceId(serviceId);
		serviceBean.setParamNames(paramNames);
		List<Param> hParams = new ArrayList<>();
		// Stored for later steps; a null service gives only the filtered, possibly empty, list.
		hParams = getHeaderParamsFromService(serviceId, serviceFrom, appId, apiVersion, hParams, service);
		session.setAttribute("headerParams", hParams);
		serviceBean.setRequestPassThrough(ServiceUtils.isRequestPassThrough(service));
		serviceBean.setResponsePassThrough(ServiceUtils.isResponsePassThrough(service));
		model.put("serviceBean", serviceBean);
		return "serviceView";
	}
}
