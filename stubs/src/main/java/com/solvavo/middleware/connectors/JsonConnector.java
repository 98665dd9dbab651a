package com.solvavo.middleware.connectors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellato.adapter.event.DataAdapterEvent;
import com.wellato.adapter.event.DataAdapterEventNotifier;
import com.wellato.adapter.event.DataAdapterEventObserver;
import com.wellato.adapter.event.DataAdapterEventType;
import com.wellato.adapter.event.detail.DefaultEventDetail;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.connectors.utility.ConnectorUtils;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.JSONToResult;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.metrics.MetricsBean;
import com.solvavo.middleware.registry.vo.Param;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.services.ServiceDelegate;
import com.solvavo.middleware.utilities.ServiceUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Stands in for the middleware engine's JSON service connector (not in this repository): calls
 * the service's endpointUrl with its http.method (POST when none is set), sending the service's
 * input params (the request's value, else the param's default value) as the query string of a GET
 * or DELETE and as a form body otherwise, or the request's own body for a request pass-through
 * service. The back end's JSON object answer becomes the result, with opstatus 0 and the HTTP
 * status; a response pass-through service leaves the answer on the response instead. It reports
 * the back-end request and response to its observers.
 */
public class JsonConnector implements Connector, DataAdapterEventNotifier {

    private static final Logger LOGGER = Logger.getLogger(JsonConnector.class);

    private final List<DataAdapterEventObserver> observers = new CopyOnWriteArrayList<>();

    @Override
    public void register(final DataAdapterEventObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregister(final DataAdapterEventObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void setCallingProcessor(final ServiceDelegate processor) {
        // the connector calls no child services, so it never hands anything back to its caller
    }

    @Override
    public Result execute(final Service service, final DataControllerRequest request, final DataControllerResponse response)
            throws Exception {
        final String url = service.getServiceConfig().getConfigParamValue("endpointUrl");
        if (StringUtils.isBlank(url)) {
            throw new MiddlewareException(Opstatus.CONNECTOR_INITIALIZATION_ENDPOINT_URL_NULL, service.getId());
        }
        final String method = StringUtils.defaultIfBlank(service.getServiceConfig().getConfigParamValue("http.method"), "POST")
                .toUpperCase();
        final List<NameValuePair> params = new ArrayList<>();
        for (Param param : service.getServiceInput().getParams()) {
            final String value = request.getParameterMap().getOrDefault(param.getName(), param.getDefaultValue());
            if (value != null) {
                params.add(new BasicNameValuePair(param.getName(), value));
            }
        }
        final RequestBuilder backendRequest = RequestBuilder.create(method).setUri(url);
        final Object passThroughBody = request.getAttribute("passThruHttpEntity");
        if ("GET".equals(method) || "DELETE".equals(method)) {
            params.forEach(backendRequest::addParameter);
        } else if (ServiceUtils.isRequestPassThrough(service) && passThroughBody instanceof InputStream) {
            backendRequest.setEntity(new InputStreamEntity((InputStream) passThroughBody));
        } else {
            backendRequest.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));
        }
        final JsonObject requestDetails = new JsonObject();
        requestDetails.addProperty("url", url);
        requestDetails.addProperty("method", method);
        requestDetails.addProperty("params", URLEncodedUtils.format(params, StandardCharsets.UTF_8));
        notifyObservers(DataAdapterEventType.BackendRequest, service.getId(), requestDetails);

        final long start = System.currentTimeMillis();
        try (CloseableHttpResponse backendResponse = ConnectorUtils.getHttpClient().execute(backendRequest.build())) {
            final MetricsBean metricsBean = (MetricsBean) request.getAttribute("metricsBean");
            if (metricsBean != null) {
                metricsBean.getParamMap().put("serviceTimeInMillis", System.currentTimeMillis() - start);
            }
            final int statusCode = backendResponse.getStatusLine().getStatusCode();
            response.setStatusCode(statusCode);
            for (Header header : backendResponse.getAllHeaders()) {
                response.getHeaders().put(header.getName(), header.getValue());
            }
            final HttpEntity entity = new BufferedHttpEntity(backendResponse.getEntity());
            final String body = EntityUtils.toString(entity, StandardCharsets.UTF_8);
            LOGGER.D().debugLog(Logger.T, "{} {} answered {}", method, url, statusCode);
            final JsonObject responseDetails = new JsonObject();
            responseDetails.addProperty("statusCode", statusCode);
            responseDetails.addProperty("body", body);
            notifyObservers(DataAdapterEventType.BackendResponse, service.getId(), responseDetails);
            if (statusCode / 100 != 2) {
                throw new MiddlewareException(statusCode, Opstatus.CONNECTOR_BACKEND_HTTP_CODE_MISMATCH, statusCode, "2xx");
            }
            final Result result;
            if (ServiceUtils.isResponsePassThrough(service)) {
                response.setAttribute("chunkedresults_json", entity);
                result = new Result();
            } else {
                result = JSONToResult.convert(toJsonObject(body).toString());
            }
            if (result.getOpstatusParamValue() == null) {
                result.addOpstatusParam(0);
            }
            result.addHttpStatusCodeParam(statusCode);
            return result;
        }
    }

    private static JsonObject toJsonObject(final String body) throws MiddlewareException {
        try {
            final JsonElement json = JsonParser.parseString(body);
            if (json.isJsonObject()) {
                return json.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            LOGGER.D().debugLog(Logger.T, "The back end's answer is not JSON: {}", e.getMessage());
        }
        throw new MiddlewareException(Opstatus.CONNECTOR_MALFORMED_JSON, StringUtils.abbreviate(body, 200));
    }

    private void notifyObservers(final DataAdapterEventType type, final String serviceId, final JsonObject details) {
        final DataAdapterEvent event = new DataAdapterEvent(type, serviceId);
        for (Map.Entry<String, JsonElement> detail : details.entrySet()) {
            event.addEventDetails(detail.getKey(), new DefaultEventDetail(detail.getValue()));
        }
        observers.forEach(observer -> observer.onEvent(event));
    }
}
