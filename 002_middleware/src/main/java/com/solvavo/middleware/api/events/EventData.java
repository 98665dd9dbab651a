package com.solvavo.middleware.api.events;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.api.ServicesManagerHelper;
import com.solvavo.middleware.api.UserProfile;
import com.solvavo.middleware.api.processor.IdentityHandler;
import com.solvavo.middleware.exceptions.MiddlewareException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

/**
 * An event raised on a topic with its payload. Identity is the random id set at creation, and
 * every status change is passed to the chained status observers.
 */
public class EventData {
    private static final Logger LOGGER = Logger.getLogger(EventData.class);
    
    private static final String EVENTS = "events";
    private static final String IDENTITY_SCOPE = "identity";
    private static final String SESSION_SCOPE = "session";

    private final String id;
    private final long timestamp;

    private String topic;
    private Object data;
    private String appId;
    private String appName;
    private UserProfile userProfile;

    private String type;
    private Map<String, Object> additionalMetadata;
    private String producer;
    private int delayNotificationInMilliseconds;
    private transient BiConsumer<EventStatus, EventData> statusObserver;

    // The transient variables are not serialized to JSON.
    // Hence, they must be default initialized in the default constructor.
    private transient ServicesManager servicesManager;
    private transient volatile EventStatus status = EventStatus.NONE;

    private final transient EventMonitoringData monitoringData;

    public EventData(String eventNameOrTopic, Object data) {
        this(eventNameOrTopic, data, (ServicesManager) null);
    }

    /**
     * A missing manager is taken from ServicesManagerHelper. Failures there or while reading app
     * info are only logged, leaving the manager or app fields null.
     */
    public EventData(String eventNameOrTopic, Object data, ServicesManager servicesManager) {
        this();

        this.topic = eventNameOrTopic;
        this.data = data;
        try {
            this.servicesManager = servicesManager != null ? servicesManager : ServicesManagerHelper.getServicesManager();
            populateAppInfo();
        } catch (Exception e) {
            LOGGER.W().warnLog(Logger.T, "Error occurred while populating services manager and app info.", e);
        }
    }

    public String getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTopic() {
        return topic;
    }

    public Object getData() {
        return data;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, Object> getAdditionalMetadata() {
        return additionalMetadata;
    }

    public Object getAdditionalMetadata(String metadataName) {
        return additionalMetadata == null ? null : additionalMetadata.get(metadataName);
    }

    public void addAdditionalMetadata(String key, Object value) {
        if (additionalMetadata == null) {
            additionalMetadata = new HashMap<>();
        }
        additionalMetadata.put(key, value);
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public int getDelayNotificationInMilliseconds() {
        return delayNotificationInMilliseconds;
    }

    public void setDelayNotificationInMilliseconds(int delayNotificationInMilliseconds) {
        this.delayNotificationInMilliseconds = delayNotificationInMilliseconds;
    }

    public EventStatus getStatus() {
        return status;
    }

    /**
     * Every status change runs the observer chain. Observer errors are logged, not rethrown; the
     * status is still changed, but observers after the failing one are skipped.
     */
    public void setStatus(EventStatus status) {
        this.status = status;
        LOGGER.D().debugLog(Logger.T, "Event {} status changed to {}", this, status);
        try {
            statusObserver.accept(this.status, this);
        } catch (Exception e) {
            LOGGER.W().warnLog(Logger.T, "Error while calling status observer for event {} with status {}", topic, status, e);
        }
    }

    /**
     * Observers run in the order added, after the built-in monitoring observer.
     */
    public void addStatusObserver(BiConsumer<EventStatus, EventData> observer) {
        statusObserver = statusObserver.andThen(observer);
    }

    /**
     * Resets the chain to the built-in monitoring observer, not to an empty chain.
     */
    public void removeAllStatusObservers() {
        statusObserver = EventData::eventStatusObserver;
    }

    public EventMonitoringData getMonitoringData() {
        return monitoringData;
    }

    /**
     * Ready at once when the delay is zero or negative. Example: created at 1000 with a delay of
     * 500, the event can notify from time 1500.
     */
    public boolean canNotify() {
        return delayNotificationInMilliseconds <= 0
                || System.currentTimeMillis() >= (timestamp + delayNotificationInMilliseconds);
    }

    public String getAuthenticationToken() {
        Object authenticationToken = getAdditionalMetadata(IDENTITY_SCOPE);
        return authenticationToken != null ? String.valueOf(authenticationToken) : null;
    }

    public void addAuthenticationToken(String authenticationToken) {
        addAdditionalMetadata(IDENTITY_SCOPE, authenticationToken);
    }

    public Map<String, Object> getSessionData() {
        Object sessionData = getAdditionalMetadata(SESSION_SCOPE);
        // A value under "session" that is not a Map fails here with ClassCastException.
        return sessionData != null ? (Map<String, Object>) sessionData : null;
    }

    public void addSessionData(Map<String, Object> sessionMap) {
        addAdditionalMetadata(SESSION_SCOPE, sessionMap);
    }

    /**
     * Throws if the event has never been given a status. Returns true only for PROCESSED, so a
     * timeout or any failure status yields false.
     */
    public boolean waitForProcessing(long processingWaitTimeInMilliseconds) {
        if (status == EventStatus.NONE) {
            throw new IllegalStateException("Event has not been queued.");
        }

        // Poll the event status every 10 milliseconds until it is no longer pending or the wait time is over.
        final long iterationWaitTimeInMilliseconds = 10;
        long startTime = System.currentTimeMillis();
        while ((status == EventStatus.WAITING || status == EventStatus.PROCESSING
                || status == EventStatus.RETRYING)
                && (System.currentTimeMillis() - startTime) < processingWaitTimeInMilliseconds) {
            try {
                Thread.sleep(iterationWaitTimeInMilliseconds);
            } catch (InterruptedException e) {
                LOGGER.D().debugLog(Logger.T, "waitForProcessing interrupted");
                Thread.currentThread().interrupt();
                break;
            }
        }
        return status == EventStatus.PROCESSED;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by id alone, ignoring case; topic and data are not compared.
        if (obj instanceof EventData) {
            return id.equalsIgnoreCase(((EventData) obj).getId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return id.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return String.format("%s: %s", topic, data);
    }

    /**
     * Transient fields (manager, status, monitoring data) are left out of the JSON.
     */
    public String toJson() {
        return new Gson().toJson(this, EventData.class);
    }

    /**
     * Expects an object with an "events" array of event objects. A missing array or a non-object
     * element throws.
     */
    public static List<EventData> fromJson(String jsonString) {
        JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
        JsonArray events = jsonObject.getAsJsonArray(EVENTS);
        List<EventData> eventData = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            eventData.add(toEventData(events.get(i).getAsJsonObject()));
        }
        return eventData;
    }

    protected void setTopic(String topic) {
        this.topic = topic;
    }

    private static EventData toEventData(JsonObject eventDataJson) {
        return new Gson().fromJson(eventDataJson, EventData.class);
    }

    /**
     * Built-in observer that feeds the monitoring data. Both PROCESSED and FAILED_TO_NOTIFY count
     * as processed, and FAILED_TO_QUEUE only logs.
     */
    private static void eventStatusObserver(EventStatus eventStatus, EventData eventData) {
        switch (eventStatus) {
            case WAITING:
                eventData.getMonitoringData().eventQueued();
                break;
            case PROCESSING:
                LOGGER.D().traceLog(Logger.T, "Processing the event {}.", eventData);
                eventData.getMonitoringData().eventProcessing(eventData.getDelayNotificationInMilliseconds());
                break;
            case RETRYING:
                LOGGER.D().debugLog(Logger.T, "Event {} is sent for retry.", eventData);
                eventData.getMonitoringData().incrementSubscriberErrorCount();
                break;
            case PROCESSED:
                eventData.getMonitoringData().eventProcessed();
                LOGGER.D().debugLog(Logger.T, "All subscribers notified for event {}. Monitoring data: {}.",
                        eventData, eventData.getMonitoringData());
                break;
            case FAILED_TO_NOTIFY:
                eventData.getMonitoringData().eventProcessed();
                LOGGER.W().warnLog(Logger.T,
                        "Failed to notify event {} to one or more subscribers even after maximum number of retries.",
                        eventData);
                break;
            case FAILED_TO_QUEUE:
                LOGGER.E().errorLog(Logger.T, "Failed to queue event {} as queue is full.", eventData);
                break;
            default:
                // Do Nothing.
        }
    }

    /**
     * Gson's fromJson uses this constructor, so deserialized events also get the default observer,
     * monitoring data and NONE status. The id and timestamp are overwritten when the JSON carries
     * them.
     */
    private EventData() {
        removeAllStatusObservers();

        id = UUID.randomUUID().toString();
        timestamp = System.currentTimeMillis();

        monitoringData = new EventMonitoringData();
    }

    /**
     * Without a services manager or identity handler, the app id, user profile and app name stay
     * null.
     */
    private void populateAppInfo() throws MiddlewareException {
        IdentityHandler identityHandler = servicesManager != null ? servicesManager.getIdentityHandler() : null;

        appId = identityHandler != null ? identityHandler.getAppId() : null;
        userProfile = identityHandler != null ? identityHandler.getUserProfile() : null;
        appName = identityHandler != null ? identityHandler.getAppName() : null;
    }
}
