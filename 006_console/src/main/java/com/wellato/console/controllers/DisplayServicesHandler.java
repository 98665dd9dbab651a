/*
 * Backs the console's service screens. It loads stored app records through AppInfoService and
 * parses each record's binary content into an Application with ApplicationHelper. From that model
 * it builds view rows, operation names and security levels out of the services, object groups and
 * object mappings. Runtime throttling settings are merged into a per-app AppConfig JSON string.
 * Provider and app-auth lookups first obtain a claims token through a session-based OAuth
 * handshake, then query the gateway's IdentityService and serialize the result with Jackson. Most
 * parsing methods catch exceptions, log them and return an empty list or null instead of throwing.
 */
package com.wellato.console.controllers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;
import com.wellato.api.gateway.GatewayException;
import com.wellato.api.gateway.IdentityService;
import com.wellato.api.gateway.dto.AppListApiQueryParams;
import com.wellato.api.gateway.dto.AppListDTO;
import com.wellato.api.gateway.dto.AppProviderDTO;
import com.wellato.api.gateway.dto.ProviderDTO;
import com.wellato.api.gateway.dto.ProviderType;
import com.wellato.console.admin.domain.AppConfig;
import com.wellato.console.admin.domain.AppInfo;
import com.wellato.console.admin.domain.OperationInfo;
import com.wellato.console.admin.handler.PublishHandler;
import com.wellato.console.admin.service.AppConfigService;
import com.wellato.console.admin.service.AppInfoService;
import com.wellato.console.admin.ui.bean.DisplayServiceView;
import com.wellato.console.utilities.JsonResponse;
import com.wellato.middleware.db.DatabaseHelperFactory;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.connectors.utility.ConnectorUtils;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.mbaas.MBAASAuthUser;
import com.solvavo.middleware.mbaas.MBAASGateWayWrapper;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.impl.ApplicationHelper;
import com.solvavo.middleware.registry.vo.Application;
import com.solvavo.middleware.registry.vo.ConfigParam;
import com.solvavo.middleware.registry.vo.ObjectMapping;
import com.solvavo.middleware.registry.vo.Objectgroup;
import com.solvavo.middleware.registry.vo.OperationMappings;
import com.solvavo.middleware.registry.vo.Operationmapping;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.registry.vo.Services;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.throttle.RunTimeConfig;
import com.solvavo.middleware.throttle.ThrottleUtil;
import com.solvavo.middleware.utilities.JsonUtil;
import com.solvavo.middleware.utilities.RequestUtils;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.CloseableHttpClient;
import org.json.JSONException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DisplayServicesHandler {

    private static final Logger LOGGER = Logger.getLogger(DisplayServicesHandler.class);

    /**
     * Config type stamped on AppConfig records that updateRunTimeConfiguration creates when an app
     * has none yet.
     */
    private static final String RUNTIME = "RUNTIME";

    @Autowired
    private AppInfoService            appInfoService;

    @Autowired
    private AppConfigService          appConfigService;

    @Autowired
    private StorageSchemaHandler      schemaHandler;

    @Autowired
    private PublishHandler            publishHandler;

    /**
     * Read only by getService. Keys are appId, version and serviceId concatenated with no
     * separator, so app "crm", version "1.0" and service "getUser" give the key "crm1.0getUser".
     */
    private final Map<String, Service> appVersionServiceList = new HashMap<String, Service>();

    /**
     * Lists the apps of a category in the requested sort order, then attaches their operation
     * names. The names come from one per-category map keyed by the app's database id, fetched in a
     * single call rather than once per app.
     */
    public List<AppInfo> getServicesMetaData(String category, String headerToSort, Boolean isSortingOrderAsc) {

        List<AppInfo> appInfoList = appInfoService.getAppInfoByAppCategory(category, headerToSort,
                isSortingOrderAsc);

        Map<Long, List<String>> appOperationsMap = appInfoService.getAppOperationNamesMap(category);

        appInfoList.forEach(appInfo -> {
            List<String> operationNames = appOperationsMap.get(appInfo.getId());
            // A missing or empty entry means the operations were never stored for this app, so
            // they are derived from the app content and persisted. Later calls then find them in
            // the map.
            if (CollectionUtils.isEmpty(operationNames)) {
                operationNames = saveAndGetOperations(appInfo);
            }
            // saveAndGetOperations returns null when parsing fails, so sorting is guarded and the
            // app ends up with null operation names.
            if (CollectionUtils.isNotEmpty(operationNames)) {
                Collections.sort(operationNames);
            }
            appInfo.setOperationNames(operationNames);
        });
        return appInfoList;
    }

    /**
     * Builds the same separator-free key as the map's entries and returns null when no entry
     * exists.
     */
    public Service getService(String appId, String version, String serviceId) {
        return appVersionServiceList.get(new StringBuilder(appId).append(version).append(serviceId).toString());
    }

    /**
     * Looks the app up by id and version and silently does nothing if it is not found. Otherwise
     * it merges the throttle settings into the app's stored configuration JSON and saves it,
     * creating a RUNTIME config first if none exists.
     */
    public void updateRunTimeConfiguration(RunTimeConfig runTimeConfig) {
        AppInfo appInfo = appInfoService.getAppInfoByIdAndVersion(runTimeConfig.getAppId(), runTimeConfig.getAppVersion());
        if (appInfo != null) {
            AppConfig appConfig = appConfigService.getAppConfigByAppId(appInfo.getId());
            if (appConfig == null) {
                appConfig = new AppConfig();
                appConfig.setAppId(appInfo.getId());
                appConfig.setConfigType(RUNTIME);
            }
            // A blank stored configuration starts from an empty JSON object rather than failing to
            // parse.
            JsonObject jsonObject = StringUtils.isBlank(appConfig.getConfiguration()) ? new JsonObject()
                    : JsonUtil.jsonToObject(appConfig.getConfiguration());
                    Map<String, String> config = ThrottleUtil.getMapFromConfig(runTimeConfig);
                    // addProperty overwrites keys that already exist and keeps all others. For
                    // example, stored {"a":"1","b":"2"} merged with {b=3} becomes
                    // {"a":"1","b":"3"}.
                    config.forEach((k, v) -> jsonObject.addProperty(k, v));
                    appConfig.setConfiguration(jsonObject.toString());
                    appConfigService.saveOrUpdate(appConfig);
        }

    }

    /**
     * Dispatches on category, ignoring case: "objSer" lists object names, "orchSer" lists services
     * with their execution type, and anything else, including null, lists plain service ids. The
     * result starts as an empty list and is replaced only after a successful parse. An unknown app
     * (null appInfo) or a parse error is therefore logged and yields an empty list.
     */
    public List<DisplayServiceView> getServiceOperationsList(String appID, String version, String category) {
        LOGGER.D().debugLog(Logger.T, "inside getServiceOperationsList");
        AppInfo appInfo = appInfoService.getAppInfoByIdAndVersion(appID, version);

        List<DisplayServiceView> displayServiceView = new ArrayList<DisplayServiceView>();
        try {
            // The stored app content is read as a binary stream and parsed into the Application
            // model that every branch below walks.
            Application application = ApplicationHelper.buildApplication(appInfo.getAppContent()
                    .getBinaryStream());
            if ("objSer".equalsIgnoreCase(category)) {
                displayServiceView = getServiceObjectsList(application);

            } else if ("orchSer".equalsIgnoreCase(category)) {
                displayServiceView = getServicesListForOrchestrationServices(application);

            }
            else {
                displayServiceView = getServicesListForIntegrationServices(application);

            }

        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Excepton occurred while parsing service def for operations", e);
        }
        return displayServiceView;

    }

    /***
     * method to get the view for defining orchestration Services operations.
     */
    private List<DisplayServiceView> getServicesListForOrchestrationServices(Application application) {
        LOGGER.D().debugLog(Logger.T, "inside getServicesListForOrchestrationServices");
        List<DisplayServiceView> displayServiceViewList = new ArrayList<DisplayServiceView>();

        ArrayList<Service> serviceList = application.getServices().getService();

        for (Service service : serviceList) {
            DisplayServiceView displayServiceView = new DisplayServiceView();
            displayServiceView.setServiceId(service.getId());
            // Services with no exec_type parameter are still listed but get no service type.
            ConfigParam execType = service.getServiceConfig().getConfigParam("exec_type");
            if (execType != null) {
                // Looping connectors are labelled "Looping" regardless of their exec_type value;
                // every other service shows the exec_type value itself.
                if (service.getServiceType().equals("LoopingConnector")) {
                    displayServiceView.setServiceType("Looping");
                }
                else {
                    displayServiceView.setServiceType(execType.getValue());
                }

            }
            displayServiceViewList.add(displayServiceView);
        }
        return displayServiceViewList;

    }

    /***
     * method to get the view for defining integration Services operations.
     */

    private List<DisplayServiceView> getServicesListForIntegrationServices(Application app) {
        LOGGER.D().debugLog(Logger.T, "inside getServicesListForIntegrationServices");
        List<DisplayServiceView> displayServiceViewList = new ArrayList<DisplayServiceView>();

        ArrayList<Service> serviceList = app.getServices().getService();

        for (Service service : serviceList) {
            DisplayServiceView displayServiceView = new DisplayServiceView();
            // Integration views carry only the service id; the type is left unset.
            displayServiceView.setServiceId(service.getId());
            displayServiceViewList.add(displayServiceView);
        }
        return displayServiceViewList;

    }

    /***
     * method to get the view listing the objects of an object service.
     */
    private List<DisplayServiceView> getServiceObjectsList(Application application) {
        LOGGER.D().debugLog(Logger.T, "inside getServiceObjectsList");
        List<DisplayServiceView> displayServiceViewList = new ArrayList<DisplayServiceView>();
        // Flattens the objects of every group into one list, using each object's name as the row's
        // service id.
        List<Objectgroup> objectGroups = application.getObjectGroups().getObjectGroup();
        for (Objectgroup objectGroup : objectGroups) {
            // Null groups and groups with no objects are skipped.
            if (objectGroup != null && objectGroup.getObject().size() > 0) {
                List<com.solvavo.middleware.registry.vo.Object> objectsList = objectGroup.getObject();

                for (com.solvavo.middleware.registry.vo.Object object : objectsList) {
                    DisplayServiceView displayServiceView = new DisplayServiceView();
                    displayServiceView.setServiceId(object.getName());
                    displayServiceViewList.add(displayServiceView);
                }
            }
        }
        return displayServiceViewList;

    }

    /**
     * Reports support only when the configured database type is mysql, ignoring case. Any failure
     * creating the helper or reading the type is logged as a warning and counts as unsupported.
     */
    public boolean isStorageExportSupported(){
        try{
            return "mysql".equalsIgnoreCase(DatabaseHelperFactory.createDatabaseHelper().getDatabaseType());
        } catch(Exception e){
            LOGGER.W().warnLog(Logger.T, "Exception while getting database type", e);
            return false;
        }
    }

    public List<String> getServiceNamesByCategory(String category) {
        List<String> list = appInfoService.getUniqueServiceNamesByCategory(category);
        // A null result is replaced with an empty list so callers can iterate without a null
        // check.
        return list != null ? list : new ArrayList<String>();
    }

    public List<String> getServiceVersionsByCategoryAndServiceName(String category, String serviceName) {
        List<String> list = appInfoService.getUniqueVersionsByCategoryAndServiceName(category, serviceName);
        // A null result is replaced with an empty list, as in getServiceNamesByCategory.
        return list != null ? list : new ArrayList<String>();
    }

    /**
     * For "objSer" the operation names are the object names from getServiceObjectsList; for any
     * other category they are the service ids. On an exception, such as an unknown app, it logs
     * and keeps whatever names were collected before the failure.
     */
    public List<String> getServiceOperationNames(String category, String serviceName, String version) {
        List<String> operationList = new ArrayList<String>();
        try {
            AppInfo appInfo = appInfoService.getAppInfoByIdAndVersion(serviceName, version);

            Application application = ApplicationHelper.buildApplication(appInfo.getAppContent()
                    .getBinaryStream());
            if ("objSer".equalsIgnoreCase(category)) {
                List<DisplayServiceView> displayServiceList = getServiceObjectsList(application);
                for (DisplayServiceView serviceView : displayServiceList) {
                    operationList.add(serviceView.getServiceId());
                }
            } else {
                ArrayList<Service> serviceList = application.getServices().getService();
                for (Service service : serviceList) {
                    operationList.add(service.getId());
                }
            }
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Exception occurred while parsing service def for operations", e);
        }
        // Sorts in natural String order, which is case-sensitive, so "Zeta" sorts before "alpha".
        Collections.sort(operationList);
        return operationList;
    }

    /**
     * Returns the operations mapped to one object. A blank object name or an unknown app gives an
     * empty list. Every object mapping whose object id equals objectName, ignoring case, is
     * scanned. An operation is kept only if its mapping names a service id that exists among the
     * app's services.
     */
    public List<String> getObjectServiceOperationNames(String category, String serviceName, String version, String objectName) {
        List<String> operationList = new ArrayList<String>();
        if (StringUtils.isNotBlank(objectName)) {
            AppInfo appInfo = appInfoService.getAppInfoByIdAndVersion(serviceName, version);
            if (appInfo != null) {
                try {
                    Application application = ApplicationHelper.buildApplication(appInfo.getAppContent()
                            .getBinaryStream());
                    Services services = application.getServices();
                    List<ObjectMapping> objectMappingList = application.getObjectMappings().getObjectMapping();
                    if (CollectionUtils.isNotEmpty(objectMappingList)) {
                        for (ObjectMapping objectMapping : objectMappingList) {
                            if (objectName.equalsIgnoreCase(objectMapping.getObjectid())) {
                                OperationMappings operationMappings = objectMapping.getOperationMappings();
                                if (operationMappings != null) {
                                    List<Operationmapping> operationMappingsList = operationMappings.getOperationMapping();
                                    if (CollectionUtils.isNotEmpty(operationMappingsList)) {
                                        for (Operationmapping operationmapping : operationMappingsList) {
                                            String serviceId = operationmapping.getServiceid();
                                            // Mappings without a service id, or naming a service
                                            // the app does not define, are left out of the list.
                                            if (StringUtils.isNotBlank(serviceId)) {
                                                Service service = services.getServiceById(serviceId);
                                                if (service != null) {
                                                    operationList.add(operationmapping.getOperation());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LOGGER.E().errorLog(Logger.T, "Exception occurred while parsing service def for operations", e);
                }
            }
        }
        Collections.sort(operationList);
        return operationList;
    }

    /**
     * Wraps the level as {"SecurityLevel": ...}, passing through whatever
     * getOperationSecurityLevel returns, including null when nothing matches.
     */
    public String getOperationSecurityLevelJson(String serviceName, String version, String operationName) {
        String securityLevel = getOperationSecurityLevel(serviceName, version, operationName);
        JsonObject json = new JsonObject();
        json.addProperty("SecurityLevel", securityLevel);

        return json.toString();
    }

    /**
     * Returns the security value of the first service whose id equals operationName, ignoring
     * case. It returns null when no service matches or on any failure, including an unknown app or
     * a null operationName, both of which are caught and logged.
     */
    public String getOperationSecurityLevel(String serviceName, String version, String operationName) {
        String securityLevel = null;
        try {
            AppInfo appInfo = appInfoService.getAppInfoByIdAndVersion(serviceName, version);

            Application application = ApplicationHelper.buildApplication(appInfo.getAppContent()
                    .getBinaryStream());

            ArrayList<Service> serviceList = application.getServices().getService();
            for (Service service : serviceList) {
                if (operationName.equalsIgnoreCase(service.getId())) {
                    securityLevel = service.getSecurity();
                    break;
                }
            }
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Exception occurred while parsing service def for operations", e);
        }
        return securityLevel;
    }

    /**
     * Same JSON shape as getOperationSecurityLevelJson, but resolved through the object mappings.
     */
    public String getObjectServiceOperationSecurityJson(String serviceName, String version, String objectName, String operationName) {
        String securityLevel = getObjectServiceOperationSecurityLevel(serviceName, version, objectName, operationName);
        JsonObject json = new JsonObject();
        json.addProperty("SecurityLevel", securityLevel);

        return json.toString();
    }

    /**
     * Requires all four arguments to be non-blank, otherwise it returns null without a lookup. It
     * finds mappings for the object, ignoring case, then an operation mapping whose operation name
     * matches, ignoring case, and returns the security of the service that mapping points to.
     */
    public String getObjectServiceOperationSecurityLevel(String serviceName, String version, String objectName, String operationName) {
        String securityLevel = null;
        if (StringUtils.isNotBlank(objectName) && StringUtils.isNotBlank(operationName) && StringUtils.isNotBlank(serviceName)
                && StringUtils.isNotBlank(version)) {
            AppInfo appInfo = appInfoService.getAppInfoByIdAndVersion(serviceName, version);
            if (appInfo != null) {
                try {
                    Application application = ApplicationHelper.buildApplication(appInfo.getAppContent()
                            .getBinaryStream());
                    Services services = application.getServices();
                    List<ObjectMapping> objectMappingList = application.getObjectMappings().getObjectMapping();
                    if (CollectionUtils.isNotEmpty(objectMappingList)) {
                        for (ObjectMapping objectMapping : objectMappingList) {
                            if (objectName.equalsIgnoreCase(objectMapping.getObjectid())) {
                                OperationMappings operationMappings = objectMapping.getOperationMappings();
                                if (operationMappings != null) {
                                    List<Operationmapping> operationMappingsList = operationMappings.getOperationMapping();
                                    if (CollectionUtils.isNotEmpty(operationMappingsList)) {
                                        for (Operationmapping operationmapping : operationMappingsList) {
                                            String serviceId = operationmapping.getServiceid();
                                            if (StringUtils.isNotBlank(serviceId) && operationName.equalsIgnoreCase(operationmapping.getOperation())) {
                                                Service service = services.getServiceById(serviceId);
                                                if (service != null) {
                                                    securityLevel = service.getSecurity();
                                                    // This break leaves only the inner loop. If another
                                                    // mapping for the same object also matches, its
                                                    // service's security is the value returned.
                                                    break;
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LOGGER.E().errorLog(Logger.T, "Exception occurred while parsing service def for operations", e);
                }
            }
        }
        return securityLevel;

    }

    /**
     * Reads the user id and the signed OAuth header stored in the session and performs the OAuth
     * handshake for the request's tenant to get a claims token. JSON, protocol and IO failures are
     * logged and produce a null token. GatewayException propagates to the caller.
     */
    private String getAccountsAuthTokenFromRequest(HttpServletRequest request) throws GatewayException {
        LOGGER.D().debugLog(Logger.T, "Fetching claims token from accounts..");
        // getSession() creates a new session if none exists; the attributes read from it are then
        // null.
        HttpSession session = request.getSession();
        String uId = (String) session.getAttribute("userId");
        String oauthHeader = (String) session.getAttribute("whoami_signed_oauth_header");

        MBAASAuthUser authUser = null;
        String claimsToken = null;
        try {
            TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
            CloseableHttpClient client = ConnectorUtils.getHttpClient();

            authUser = MBAASGateWayWrapper.handShakeOauth(uId, oauthHeader, tenantBean, client);
            claimsToken = authUser.getClaimsTokenValue();
        } catch (JSONException e) {
            LOGGER.E().errorLog(Logger.T, "Error while retrieving token from Accounts: ", e);
        } catch (ClientProtocolException e) {
            LOGGER.E().errorLog(Logger.T, "Error while retrieving token from Accounts: ", e);
        } catch (IOException e) {
            LOGGER.E().errorLog(Logger.T, "Error while retrieving token from Accounts: ", e);
        }

        return claimsToken;
    }

    /**
     * Gets a claims token, builds a gateway wrapper from the tenant's gateway config for that
     * token and the request URL, and lists the app's identity providers. It removes those that
     * match OAuth2 or Facebook providers and returns the remainder as a JSON array. Returns null
     * if serialization fails.
     */
    public String getProvidersOfApp(HttpServletRequest request, String appId) throws GatewayException {

        LOGGER.D().debugLog(Logger.T, "Working to get providers of given app: AppId = {}", appId);
        String authToken = getAccountsAuthTokenFromRequest(request);

        String appJson = null;
        try {

            TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);

            // The same token is used both for the wrapper and to resolve the tenant's gateway
            // config. A null token from a failed handshake is passed along as is.
            MBAASGateWayWrapper wrapper = new MBAASGateWayWrapper(authToken, RequestUtils.getRequestId(request),
                    tenantBean.getGatewayConfig(authToken, request.getRequestURL().toString()));
            IdentityService identityService = wrapper.getGateway().getIdentityService();

            List<AppProviderDTO> providers = identityService.getProvidersOfApp(appId);
            List<ProviderDTO> unsupportedProviders = getUnsupportedProviders(identityService);
            removeUnsupportedProviders(providers, unsupportedProviders);
            ObjectMapper mapper = new ObjectMapper();
            appJson = mapper.writeValueAsString(providers);
        } catch (JsonProcessingException e) {
            LOGGER.E().errorLog(Logger.T, "Error while fetching providers by appId: ", e);
        }

        LOGGER.D().debugLog(Logger.T, "Fetched the providers.");

        return appJson;
    }

    /**
     * Collects every OAuth2 provider and every Facebook provider into one list. Entries listed
     * under both types are harmless because removal compares names only.
     */
    private List<ProviderDTO> getUnsupportedProviders(IdentityService identityService) throws GatewayException {
        List<ProviderDTO> unsupportedProviders = new ArrayList<ProviderDTO>();

        LOGGER.D().debugLog(Logger.T, "Fetching oauth2 providers");
        unsupportedProviders.addAll(identityService.filterProvidersByType(ProviderType.OAUTH2));

        LOGGER.D().debugLog(Logger.T, "Fetching facebook providers");
        unsupportedProviders.addAll(identityService.filterProvidersByType(ProviderType.FACEBOOK));

        return unsupportedProviders;

    }

    /**
     * Removes, in place, each app provider whose name exactly equals, case-sensitively, the name
     * of any unsupported provider. For example, providers [A, B, C] with unsupported [B] become
     * [A, C]. A null or empty list on either side leaves providers unchanged.
     */
    private void removeUnsupportedProviders(List<AppProviderDTO> providers, List<ProviderDTO> unsupported) {
        LOGGER.D().debugLog(Logger.T, "Removing the list of unsupported providers from fetched app providers");

        if (providers == null || providers.isEmpty() || unsupported == null || unsupported.isEmpty())
            return;

        Iterator<AppProviderDTO> iterator = providers.iterator();
        while (iterator.hasNext()) {
            AppProviderDTO provider = iterator.next();

            for (ProviderDTO envProv : unsupported) {
                if (provider.getProviderName().equals(envProv.getName())) {
                    // Removing through the iterator avoids a ConcurrentModificationException. The
                    // break stops comparing once this provider is gone.
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Queries the gateway for apps that use the given service name and type in the tenant's
     * environment and returns the AppListDTO as JSON. Returns null if serialization fails. The
     * token comes from getAccountsAuthTokenFromRequest.
     */
    public String getAppAuthInfoFromServiceName(HttpServletRequest request, String serviceType, String serviceName) throws GatewayException {
        String appJson = null;

        String authToken = getAccountsAuthTokenFromRequest(request);
        try {

            TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
            MBAASGateWayWrapper wrapper = new MBAASGateWayWrapper(authToken, RequestUtils.getRequestId(request),
                    tenantBean.getGatewayConfig(authToken, request.getRequestURL().toString()));
            IdentityService identityService = wrapper.getGateway().getIdentityService();
            LOGGER.D().debugLog(Logger.T, "Fetching app details for give service {}", serviceName);
            AppListDTO apps = identityService.getAppsList(getAppListQueryParams(serviceName, serviceType,
                    (String) tenantBean.getGatewayConfigParams().get("ENV_GUID_KEY")));
            ObjectMapper mapper = new ObjectMapper();
            appJson = mapper.writeValueAsString(apps);
        } catch (JsonProcessingException e) {
            LOGGER.E().errorLog(Logger.T, "Exception while fetching apps by service name", e);
        }

        return appJson;
    }

    /**
     * Maps the three filter values to their query-parameter keys; null values are stored as given.
     */
    private Map<AppListApiQueryParams, String> getAppListQueryParams(String serviceName, String serviceType,
            String envGuid) {
        Map<AppListApiQueryParams, String> params = new HashMap<AppListApiQueryParams, String>();
        params.put(AppListApiQueryParams.SERVICE_NAME, serviceName);
        params.put(AppListApiQueryParams.SERVICE_TYPE, serviceType);
        params.put(AppListApiQueryParams.ENV_GUID, envGuid);

        return params;
    }

    /**
     * Drops the storage schema of the given app and, if that succeeds, deletes the unpublished app.
     */
    public void deleteUnpublishedAppByAppName(HttpServletRequest request, String appName) {
        LOGGER.D().debugLog(Logger.T, "Inside deleteUnpublishedAppByAppName appName {} : ", appName);
        TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
        // The tenant's environment id serves as the environment GUID that identifies which schema
        // to drop.
        String envGuid = tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_ID.name());

        JsonResponse jsonResponse = schemaHandler.dropSchema(appName, envGuid);
        // The app record is deleted only when the drop returns a response whose status is exactly
        // "SUCCESS". Any other outcome keeps the record.
        if (jsonResponse != null && "SUCCESS".equals(jsonResponse.getStatus())) {
            LOGGER.D().debugLog(Logger.T, "Dropped status of unused schema {} : ", jsonResponse.getStatus());
            appInfoService.deleteUnpublishedAppByAppName(appName);
        }
    }

    /**
     * Reloads the full record by app id and version instead of using the passed object. It parses
     * the content and lets PublishHandler derive the operation list, then stores that list on the
     * record and saves it. It returns the names in the order the handler produced. On any
     * exception, including an unknown app, it logs and returns null.
     */
    private List<String> saveAndGetOperations(AppInfo appInfo) {
        AppInfo appInfoforOperation = appInfoService.getAppInfoByIdAndVersion(appInfo.getAppId(), appInfo.getAppVersion());
        try {
            Application application = ApplicationHelper.buildApplication(appInfoforOperation.getAppContent()
                    .getBinaryStream());
            List<OperationInfo> operations = publishHandler.setAppOperations(application, appInfoforOperation);
            appInfoforOperation.setOperationsInfo(operations);
            appInfoService.saveOrUpdate(appInfoforOperation);

            List<String> operationNames = new ArrayList<>();
            operations.forEach(operation -> operationNames.add(operation.getOperationName()));
            return operationNames;

        }
        catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Exception occurred while extracting the operation Names", e);
        }

        return null;
    }

}
