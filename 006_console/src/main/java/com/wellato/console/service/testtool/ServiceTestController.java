/*
 * Exposes two POST endpoints that run one service operation against a definition uploaded with the
 * request, kept apart from the tenant's own apps. Each request puts a fresh UUID into the log4j
 * ThreadContext. It then builds a DataControllerRequest and clones the tenant bean so that
 * uploaded apps load into the clone's app cache. Tenant, gateway, metrics and
 * observer-registration attributes are attached to the request, the apps are loaded, the HTTP
 * client is reloaded with stored certificates, and the helper runs the operation. The collected
 * events plus a metrics-and-logs event form the reply, and the finally blocks schedule the log
 * file for deletion and clear the ThreadContext key.
 */
package com.wellato.console.service.testtool;

import com.google.gson.JsonObject;
import com.wellato.adapter.event.DataAdapterEvent;
import com.wellato.adapter.event.DataAdapterEventNotifier;
import com.wellato.adapter.event.DataAdapterEventType;
import com.wellato.adapter.event.detail.DefaultEventDetail;
import com.wellato.api.gateway.GatewayConfig;
import com.wellato.api.gateway.GatewayException;
import com.wellato.console.admin.deployment.PublishDataObject;
import com.wellato.console.admin.domain.ServerCertificate;
import com.wellato.console.admin.service.PublishValidationService;
import com.wellato.console.admin.service.ServerCertificateService;
import com.wellato.console.utilities.GeneralUtils;
import com.wellato.console.utilities.PublishHelper;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.connectors.ConnectorObserver;
import com.solvavo.middleware.connectors.ServiceEventsMetadata;
import com.solvavo.middleware.connectors.utility.ConnectorUtils;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.controller.impl.DataControllerResponseImpl;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.mbaas.MBAASGateWayWrapper;
import com.solvavo.middleware.metrics.MetricsBean;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.ModifiableAppCache;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.TenantException;
import com.solvavo.middleware.utilities.RequestUtils;
import com.solvavo.middleware.utilities.ServiceUtils;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.ThreadContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class ServiceTestController {

    private static final Logger LOGGER = Logger.getLogger(ServiceTestController.class);

    /**
     * Abstract type, so the subclass present in the Spring context decides how requests are
     * prepared, how the tenant is cloned and how the status is rendered.
     */
    @Autowired
    private AbstractServiceTestHandler serviceTestHandler;

    @Autowired
    private ServiceTestHelper serviceTestHelper;

    @Autowired
    private PublishValidationService publishValidationService;

    @Autowired
    private ServerCertificateService serverCertificateService;

    /**
     * Version 1 test: the path variable is the id handed to the helper. The definition arrives as
     * a single file, a zip or a payload string, and optional test assets become the publish
     * object. Success returns the status rendered by the handler, and failure returns whatever
     * PublishHelper writes as the error response.
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/v1/test/service/{operationName}", method = RequestMethod.POST, headers = { "content-type=text/xml,text/plain,application/xml,application/json,multipart/*;charset=utf-8" }, produces = {
            "application/json;charset=UTF-8" })
    @ResponseBody
    public Object testService(HttpServletRequest request, HttpServletResponse response,
            @RequestParam(required = false, value = "serviceconfig") MultipartFile serviceDef,
            @RequestParam(required = false, value = "serviceconfigZip") MultipartFile serviceDefzip,
            @RequestParam(required = false, value = "servicePayload") String servicePayload,
            @RequestParam(required = false, value = "testAssets") MultipartFile customlib,
            @RequestParam(required = false, value = "testPayLoad") String testPayLoad,
            @RequestParam(required = false, value = "testQueryParams") String testQueryParams,
            @RequestParam(required = false, value = "testServiceId") String testAppId,
            @RequestParam(required = false, value = "testServiceVersion", defaultValue = "1.0") String testAppVersion,
            @RequestParam(required = false, value = "testObjectId") String testObjectId, @PathVariable("operationName") String serviceId) {

        // The UUID is the log file name that TestApiLogs later reads and deletes under server log
        // location/testapi/<uuid>.log. It is put in the ThreadContext before any other step so
        // that every later log call of this request runs with the key present.
        String testApiLogFileName = UUID.randomUUID().toString();
        ThreadContext.put(TestApiLogs.TEST_API_LOG_FILE_NAME_KEY, testApiLogFileName);

        LOGGER.D().debugLog(Logger.T, "inside testService method.");
        try {
            // The test body and query params come from form fields, not from the servlet request
            // body.
            DataControllerRequest dcRequest = serviceTestHandler.prepareDataControllerRequest(request, testPayLoad, testQueryParams);
            // A clone is used so that applications loaded for the test go into its app cache and
            // are never registered against the live tenant bean.
            TenantBean<AppCache> tempTenantBean = getTempTenantBean(request);
            // Config properties are applied to the clone before populateDcr attaches it and reads
            // its gateway config.
            serviceTestHelper.setConfigPropertiesInTenantBean(tempTenantBean);

            populateDcr(request, dcRequest, tempTenantBean);

            MetricsBean metricsBean = new MetricsBean();
            // The flag starts as false. During the call the bean's param map collects timing
            // entries, which TestApiEvent later renames into the performance event.
            metricsBean.setIsValidServiceCall(false);
            dcRequest.setAttribute("metricsBean", metricsBean);

            // The status gathers every event the observer receives. Its result is filled only
            // after the helper returns.
            ServiceTestStatus status = new ServiceTestStatus();
            ServiceTestObserver observer = new ServiceTestObserver(status);
            // The test assets part is optional, so a missing upload still yields a publish object,
            // with null as the second argument.
            PublishDataObject publishObject = publishValidationService.getEmptyOrValidJarsFromMultipartFile(customlib, null);
            String envGuid = tempTenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_ID.name());
            // The cast assumes the cloned bean's cache is modifiable, because loadApplications
            // writes the uploaded apps into it.
            ModifiableAppCache testKonyAppCache = (ModifiableAppCache) tempTenantBean.getAppCache();

            // This must happen before testService, because the operation looks up the registration
            // function under the request attribute set there.
            registerObserverAndPrepareEventsStructure(dcRequest);

            // The predicate marks an asset as lying in the jars folder when it has no parent
            // directory or when its parent is one name deep. For example, "lib.jar" and
            // "JARS/lib.jar" give true, while "a/JARS/lib.jar" (parent name count 2) gives false.
            // Short-circuiting skips getParent() when there is no parent.
            Predicate<Path> isJarsFolder = filePath -> {
                File asset = new File(filePath.toString());
                File assetTypeWhichIsParentFolderName = asset.getParentFile();

                return assetTypeWhichIsParentFolderName == null || filePath.getParent().getNameCount() == 1;
            };

            // Both definition forms are passed, and the helper decides which one applies.
            ApplicationMetadata appMetadata = serviceTestHelper.loadApplications(serviceDef, serviceDefzip, testKonyAppCache, testAppId,
                    testAppVersion, servicePayload, envGuid, isJarsFolder);

            DataControllerResponse dcResponse = new DataControllerResponseImpl();
            // Stored server certificates are reloaded on every test, so a certificate added since
            // the last call takes effect without a restart.
            reloadHttpClientIfRequired();
            String result = serviceTestHelper.testService(serviceId, dcRequest, observer, publishObject, appMetadata, testKonyAppCache, dcResponse);
            status.setResult(result);

            // This runs after the operation, so the log event holds everything written to this
            // request's log file during the run.
            TestApiEvent.setMiscellaneousEvent(metricsBean, status, testApiLogFileName, serviceId);

            return serviceTestHandler.convertTestStatusToString(status);
        } catch (Exception e) {
            String errorMsg = "Error occurred while testing service : " + serviceId;
            LOGGER.E().errorLog(Logger.T, errorMsg, e);
            // Any failure, including tenant or gateway errors raised before the run, ends here
            // with serviceId named in the message.
            return PublishHelper.sendErrorResponse(response, e, errorMsg);
        } finally {
            // The file is deleted three minutes later, not at once. Because ThreadContext is
            // thread-local and servlet threads are reused, removing the key keeps the next request
            // on this thread from writing to this file.
            TestApiLogs.scheduleForDeletion(testApiLogFileName);
            ThreadContext.remove(TestApiLogs.TEST_API_LOG_FILE_NAME_KEY);
        }
    }

    /**
     * Version 2 test: a JSON testPayload carries the test data (raw body, headers, query params,
     * form data) and the test config (service id, operation id, app version, response payload
     * type). The definition must come as a zip. Every outcome is a TestResponseData whose
     * statusCode is 400, 404, 500 or 200.
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/v2/test/service", method = RequestMethod.POST, headers = { "content-type=text/xml,text/plain,application/xml,application/json,multipart/*;charset=utf-8" }, produces = {
            "application/json;charset=UTF-8" })
    @ResponseBody
    public TestResponseData servicesTest(HttpServletRequest request, HttpServletResponse response,
            @RequestParam(required = false, value = "servicePayload") String servicePayload,
            @RequestParam(required = false, value = "serviceConfigZip") MultipartFile serviceDefzip,
            @RequestParam(required = false, value = "testPayload") String testPayload) {
        String testApiLogFileName = UUID.randomUUID().toString();
        ThreadContext.put(TestApiLogs.TEST_API_LOG_FILE_NAME_KEY, testApiLogFileName);

        LOGGER.D().debugLog(Logger.T, "inside testService method.");
        // It is declared outside the try so that the catch can name the operation. It stays empty
        // if the failure happens before the payload metadata is read.
        String operationID = "";
        TestResponseData testResponseData = new TestResponseData();
        try {
            // A missing zip or a blank payload returns 400 with both values echoed. The finally
            // block still runs on this early return.
            if (serviceDefzip == null || StringUtils.isBlank(testPayload)) {
                LOGGER.E().errorLog(Logger.T,
                        "One of the params received is not in correct format. Params received are : serviceConfigZip : [{}], testPayload : [{}]",
                        serviceDefzip, testPayload);

                testResponseData.setStatusCode(HttpServletResponse.SC_BAD_REQUEST);
                testResponseData.setErrmsg(String.format(
                        "One of the params received is not in correct format. Params received are : serviceConfigZip : [%s], testPayload : [%s]",
                        serviceDefzip, testPayload));
                return testResponseData;
            }

            // Parsing comes first because every later step reads fields from this object. A
            // malformed payload lands in the catch as a 500.
            TestPayload testPayloadObj = GeneralUtils.convertToClassObjectFromString(testPayload, TestPayload.class);
            LOGGER.D().debugLog(Logger.T, "Raw data in test payload is: {}", testPayloadObj.getTestData().getRawData());
            LOGGER.D().debugLog(Logger.T, "Headers in test payload are: {}", testPayloadObj.getTestData().getHeaders());
            LOGGER.D().debugLog(Logger.T, "Query Params in test payload are: {}", testPayloadObj.getTestData().getQueryParams());
            LOGGER.D().debugLog(Logger.T, "FormData in test payload is: {}", testPayloadObj.getTestData().getFormData());

            DataControllerRequest dcRequest = serviceTestHandler.prepareDataControllerRequestFromTestPayloadObject(request, testPayloadObj,
                    testResponseData);
            TenantBean<AppCache> tempTenantBean = getTempTenantBean(request);
            serviceTestHelper.setConfigPropertiesInTenantBean(tempTenantBean);

            populateDcr(request, dcRequest, tempTenantBean);

            // The raw test body is also exposed as a UTF-8 byte stream under "passThruHttpEntity",
            // separate from the request prepared from the payload. A null raw body throws here and
            // ends as a 500.
            InputStream stream = new ByteArrayInputStream(testPayloadObj.getTestData().getRawData().getBytes(StandardCharsets.UTF_8));
            dcRequest.setAttribute("passThruHttpEntity", stream);

            MetricsBean metricsBean = new MetricsBean();
            metricsBean.setIsValidServiceCall(false);
            dcRequest.setAttribute("metricsBean", metricsBean);

            ServiceTestStatus status = new ServiceTestStatus();
            ServiceTestObserver observer = new ServiceTestObserver(status);
            // All three ids come from the payload's service metadata. The operation id serves both
            // for lookup and for the event's service id.
            operationID = testPayloadObj.getTestConfig().getServiceMetadata().getOperationId();
            String serviceID = testPayloadObj.getTestConfig().getServiceMetadata().getServiceId();
            String serviceVersion = testPayloadObj.getTestConfig().getServiceMetadata().getAppVersion();
            String envGuid = tempTenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_ID.name());
            ModifiableAppCache testKonyAppCache = (ModifiableAppCache) tempTenantBean.getAppCache();

            registerObserverAndPrepareEventsStructure(dcRequest);

            // Unlike version 1, an asset counts as being in the jars folder when its parent path
            // string ends with "JARS". For example, "svc/JARS/a.jar" gives true and
            // "svc/lib/a.jar" gives false.
            Predicate<Path> isJarsFolder = filePath -> {
                File asset = new File(filePath.toString());

                return asset.getParent().endsWith("JARS");
            };

            // Null is passed for the single-file definition, so only the zip is loaded.
            ApplicationMetadata appMetadata = serviceTestHelper.loadApplications(null, serviceDefzip, testKonyAppCache, serviceID,
                    serviceVersion, servicePayload, envGuid, isJarsFolder);

            // The lookup uses the operation id within the loaded applications. A miss returns 404
            // before any certificates are reloaded or anything is invoked.
            Service service = appMetadata.getService(operationID);
            if (service == null) {
                LOGGER.D().debugLog(Logger.T, "Service look up failed with requested service [{}] and operation [{}]", serviceID, operationID);

                testResponseData.setStatusCode(HttpServletResponse.SC_NOT_FOUND);
                testResponseData.setErrmsg(String.format("Requested service [%s] with operation [%s] is not found.", serviceID, operationID));
                return testResponseData;
            }
            LOGGER.D().debugLog(Logger.T, "Invoking test service method");
            // A fresh publish object carries only the requested response payload type. Version 2
            // has no test assets upload.
            PublishDataObject testPublishObject = new PublishDataObject();
            testPublishObject.setResponsePayloadType(testPayloadObj.getTestConfig().getResponsePayloadType());
            DataControllerResponse dcResponse = new DataControllerResponseImpl();
            reloadHttpClientIfRequired();
            String responseString = serviceTestHelper.testService(operationID, dcRequest, observer, testPublishObject, appMetadata,
                    testKonyAppCache, dcResponse);

            // Response headers are always copied. The body goes into content for pass-through
            // services and into response otherwise, so clients read one of the two fields
            // depending on the service type.
            testResponseData.getTestResponse().getHeaders().putAll(dcResponse.getHeaders());
            if (ServiceUtils.isResponsePassThrough(service)) {
                testResponseData.getTestResponse().setContent(responseString);
            } else {
                testResponseData.getTestResponse().setResponse(responseString);
            }

            TestApiEvent.setMiscellaneousEvent(metricsBean, status, testApiLogFileName, operationID);
            // The events array is returned as a JSON string, not as nested JSON.
            testResponseData.getTestResponse().setEvents(status.getEvents().toString());

            testResponseData.setStatusCode(HttpServletResponse.SC_OK);
        } catch (Exception e) {
            String errorMsg = "Error occurred while testing service : " + operationID;
            LOGGER.E().errorLog(Logger.T, errorMsg, e);

            // Failures return 500 with the full stack trace and the exception message appended to
            // the error text.
            testResponseData.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            testResponseData.setStackTrace(ExceptionUtils.getStackTrace(e));
            testResponseData.setErrmsg(errorMsg + " " + e.getMessage());
            return testResponseData;
        }

        finally {
            TestApiLogs.scheduleForDeletion(testApiLogFileName);
            ThreadContext.remove(TestApiLogs.TEST_API_LOG_FILE_NAME_KEY);
        }
        // This is reached only after a successful run, when statusCode has been set to 200.
        return testResponseData;
    }

    /**
     * Stores a function under "ObserverRegistration" instead of calling it here. Given an observer
     * and a connector, the function registers the observer on the connector. It returns a consumer
     * that turns a ServiceEventsMetadata into one ChildEvents event, tagged with the parent
     * service id and carrying the child events and a detail with serviceID and opstatus.
     */
    private void registerObserverAndPrepareEventsStructure(DataControllerRequest dcRequest) {
        LOGGER.D().debugLog(Logger.T, "Preparing child events structure for observers");
        // @formatter:off
        BiFunction<ConnectorObserver, DataAdapterEventNotifier, Consumer<ServiceEventsMetadata>> observer = (invokingConnectorObserver, connector) -> {
            connector.register(invokingConnectorObserver);

            Consumer<ServiceEventsMetadata> eventsPrepBehaviour = eventsMetadataObject -> {
                DataAdapterEvent childEvent = new DataAdapterEvent(DataAdapterEventType.ChildEvents, eventsMetadataObject.getParentServiceID());
                childEvent.setChildEvents(eventsMetadataObject.getEvents());

                JsonObject eventDetailsObject = new JsonObject();
                eventDetailsObject.addProperty("serviceID", eventsMetadataObject.getServiceID());
                eventDetailsObject.addProperty("opstatus", eventsMetadataObject.getOpStatus());
                childEvent.addEventDetails(DataAdapterEventType.ChildEvents.getId(), new DefaultEventDetail(eventDetailsObject));

                // Every observer listed in the metadata receives the same event instance.
                eventsMetadataObject.getObservers().forEach(anObserver -> anObserver.onEvent(childEvent));
            };
            return eventsPrepBehaviour;
        };
        // @formatter:on
        RequestUtils.setAttribute(dcRequest, "ObserverRegistration", observer);
    }

    private TenantBean<AppCache> getTempTenantBean(HttpServletRequest request) throws TenantException {
        // The tenant bean is read from the servlet request and cloned by the injected handler, so
        // its clone behavior depends on the handler subclass.
        return serviceTestHandler.getClonedTenantBeanForServiceTest(TenantUtilities.getTenantBeanFromRequest(request));
    }

    /**
     * The gateway wrapper is attached only when the authorization header is non-blank. It is built
     * from the clone's gateway config for that header and the request URL, together with the
     * request id header. The tenant bean and cacheDirector are attached in every case, and
     * cacheDirector is copied from the servlet request.
     */
    private void populateDcr(HttpServletRequest request, DataControllerRequest dcRequest, TenantBean<AppCache> tempTenantBean)
            throws GatewayException {
        String authHeader = dcRequest.getHeader("X-Kony-Authorization");
        if (StringUtils.isNotBlank(authHeader)) {
            GatewayConfig gateWayConfig = tempTenantBean.getGatewayConfig(authHeader, request.getRequestURL().toString());
            MBAASGateWayWrapper mbaasGateWayWrapper = new MBAASGateWayWrapper(authHeader, request.getHeader("X-Kony-RequestId"),
                    gateWayConfig);
            dcRequest.setAttribute("gatewaywrapperobject", mbaasGateWayWrapper);
        }
        dcRequest.setAttribute("tenantBean", tempTenantBean);
        dcRequest.setAttribute("cacheDirector", RequestUtils.getAttribute(request, "cacheDirector"));
    }

    /**
     * Reloads the HttpClient with the server certificates currently stored, if there are any.
     */
    private void reloadHttpClientIfRequired() {
        List<ServerCertificate> allDynamicCerts = serverCertificateService.getAllServerCerts();
        if (CollectionUtils.isNotEmpty(allDynamicCerts)) {
            ConnectorUtils.reinitializeWith(getLoadableCerts(allDynamicCerts));
        }
    }

    private List<com.wellato.middleware.dbcommons.entity.ServerCertificate> getLoadableCerts(List<ServerCertificate> dynamicCerts) {
        // Each stored certificate is converted by convert. An empty or null input yields an empty
        // list.
        return CollectionUtils.isNotEmpty(dynamicCerts) ? dynamicCerts.stream().map(ServiceTestController::convert).collect(Collectors.toList())
                : Arrays.asList(new com.wellato.middleware.dbcommons.entity.ServerCertificate[0]);
    }

    /**
     * Copies one console certificate into the middleware entity type that ConnectorUtils loads.
     * The discriminator keeps only its first character, and the last-updated time is copied
     * through its millisecond value into a Timestamp.
     */
    private static com.wellato.middleware.dbcommons.entity.ServerCertificate convert(ServerCertificate oldCert) {
        com.wellato.middleware.dbcommons.entity.ServerCertificate newCert = new com.wellato.middleware.dbcommons.entity.ServerCertificate();
        newCert.setId(oldCert.getId());
        newCert.setAlias(oldCert.getCertAlias());
        newCert.setCertificateContent(oldCert.getCertificateContent());
        newCert.setDiscriminator(oldCert.getDiscriminator().charAt(0));
        newCert.setDomains(oldCert.getTargetDomains());
        newCert.setKeypass(oldCert.getKeypass());
        newCert.setPrivatekeyAlgo(oldCert.getPrivatekeyAlgo());
        newCert.setPrivatekeyContent(oldCert.getPrivatekeyContent());
        newCert.setPrivatekeyPassword(oldCert.getPrivatekeyPassword());
        newCert.setUpdatedTimestamp(new Timestamp(oldCert.getLastUpdatedTimestamp().getTime()));
        return newCert;
    }
}
