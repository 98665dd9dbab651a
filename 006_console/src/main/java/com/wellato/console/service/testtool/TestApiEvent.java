/*
 * Builds the Miscellaneous event that ends each test run's event list. Known metric keys in the
 * metrics bean's param map are renamed to timer category names, and the map becomes a performance
 * detail that Gson serializes. The test's log file content is added as a log detail before the
 * event goes into the status.
 */
package com.wellato.console.service.testtool;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.wellato.adapter.event.DataAdapterEvent;
import com.wellato.adapter.event.DataAdapterEventType;
import com.wellato.adapter.event.EventDetail;
import com.wellato.mobilefabric.timer.FabricTimerCategory;
import com.solvavo.middleware.dataprovider.SimpleEventDetail;
import com.solvavo.middleware.metrics.MetricsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class TestApiEvent {
    static final String PERFORMANCE_EVENT_NAME = "Performance (in ms)";
    static final String LOG_EVENT_NAME = "Logs";

    /**
     * The map is built once when the class loads and is only read afterward.
     */
    private static final Map<String, String> METRICS_FRIENDLY_NAME_MAP = initMetricsFriendlyNameMap();

    public static void setMiscellaneousEvent(MetricsBean metricsBean, ServiceTestStatus status, String logFileName, String serviceId) {

        Map<String, Object> paramMap = metricsBean.getParamMap();

        // iterate over a copy of the keys since entries are renamed in place
        for (String key : new ArrayList<>(paramMap.keySet())) {
            String friendlyKey = METRICS_FRIENDLY_NAME_MAP.get(key);
            // Keys with no friendly name are left as they are. For example, "prsdur" is renamed to
            // the PARSING category name, while an unmapped "foo" stays "foo".
            if (StringUtils.isNotBlank(friendlyKey)) {
                Object value = paramMap.remove(key);
                paramMap.put(friendlyKey, value);
            }
        }

        DataAdapterEvent event = new DataAdapterEvent(DataAdapterEventType.Miscellaneous, serviceId);
        event.addEventDetails(PERFORMANCE_EVENT_NAME, new EventDetail() {

            private static final long serialVersionUID = 1L;

            @Override
            public JsonElement toJson() {
                // The map is serialized each time toJson is called, not when the detail is
                // created, so the JSON reflects the map as it is at that moment.
                return new Gson().toJsonTree(paramMap);
            }
        });

        // The logs are read now, so only lines written before this call appear. A missing or
        // unreadable file gives an empty string.
        event.addEventDetails(LOG_EVENT_NAME, new SimpleEventDetail(LOG_EVENT_NAME, TestApiLogs.getLogs(logFileName)));
        status.addEvent(event);
    }

    private static Map<String, String> initMetricsFriendlyNameMap() {
        Map<String, String> friendlyNameMap = new HashMap<>();
        friendlyNameMap.put("reqmapdur", FabricTimerCategory.REQUEST_MAPPER.name());
        friendlyNameMap.put("respmapdur", FabricTimerCategory.RESPONSE_MAPPER.name());
        friendlyNameMap.put("serviceTimeInMillis", FabricTimerCategory.BACKEND_REQUEST.name());
        friendlyNameMap.put("preProcessorDur", FabricTimerCategory.PRE_PROCESSOR.name());
        friendlyNameMap.put("postProcessorDur", FabricTimerCategory.POST_PROCESSOR.name());
        friendlyNameMap.put("urlProviderDur", FabricTimerCategory.URL_PROVIDER_PROCESSING.name());
        friendlyNameMap.put("prsdur", FabricTimerCategory.PARSING.name());
        return friendlyNameMap;
    }

    private TestApiEvent() {
    }
}
