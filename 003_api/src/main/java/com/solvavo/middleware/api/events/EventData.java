/*
 * Event record with a final topic and payload, stamped at construction with a random UUID id, the
 * creation time in milliseconds, and the app id and user profile from an IdentityHandler when one
 * is available. Type, producer, status and extra metadata stay mutable, so they can be filled in
 * after construction. fromJson builds a list of events from a JSON object holding an events array.
 * Equality and hashing rest only on the id, so two events with identical content are still
 * distinct.
 */
package com.solvavo.middleware.api.events;

import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.api.UserProfile;
import com.solvavo.middleware.api.processor.IdentityHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventData {
    private static final String EVENTS = "events";
    private static final String TOPIC = "topic";
    private static final String DATA = "data";
    private static final String TYPE = "type";
    private static final String PRODUCER = "producer";
    private static final String ADDITIONAL_METADATA = "additionalMetadata";
    /**
     * Generated per instance, so every event, even one parsed from JSON, gets a new id;
     * toEventData never reads an id from the JSON.
     */
    private final String id = UUID.randomUUID().toString();
    private final String topic;
    private final Object data;
    /**
     * Time this object was created, not a time taken from any source JSON.
     */
    private final long timestamp = System.currentTimeMillis();
    private final String appId;
    private final UserProfile userProfile;
    private String type;
    /**
     * Created lazily by addAdditionalMetadata, so the getter returns null until the first entry is
     * added.
     */
    private Map<String, Object> additionalMetadata;
    private String producer;
    private EventStatus status;

    public EventData(String eventNameOrTopic, Object data) {
        // The cast selects the private IdentityHandler constructor, since a bare null would match
        // both three-argument constructors; appId and userProfile stay null.
        this(eventNameOrTopic, data, (IdentityHandler) null);
    }

    public EventData(String eventNameOrTopic, Object data, ServicesManager servicesManager) {
        // A null manager is tolerated and leaves the identity fields null.
        this(eventNameOrTopic, data, servicesManager!=null?servicesManager.getIdentityHandler():null);
    }

    public String getId() {
        return id;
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

    public void addAdditionalMetadata(String key, Object value) {
        if(additionalMetadata==null) {
            additionalMetadata = new HashMap<>();
        }
        // A repeated key overwrites the earlier value, as HashMap.put does.
        additionalMetadata.put(key, value);
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public EventStatus getStatus() {
        return status;
    }

    public void setStatus(EventStatus status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof EventData) {
            // Case-insensitive match on the id; ids come from UUID.toString, which is lowercase,
            // so this agrees with hashCode.
            return id.equalsIgnoreCase(((EventData) obj).getId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return String.format("%s: %s", topic, data);
    }

    /**
     * Expects a shape like {"events":[{"topic":..,"data":..}]}. A missing events array, or a
     * missing topic or data in any entry, makes org.json throw JSONException and the whole list is
     * lost. Each event takes its identity from servicesManager.
     */
    public static List<EventData> fromJson(String jsonString, ServicesManager servicesManager) {
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray events = jsonObject.getJSONArray(EVENTS);
        List<EventData> eventData = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            eventData.add(toEventData(events.getJSONObject(i), servicesManager));
        }
        return eventData;
    }

    /**
     * Both public constructors end up here. Status starts at NONE, and the identity values are
     * read once, so later identity changes do not affect the event.
     */
    private EventData(String topic, Object data, IdentityHandler identityHandler) {
        this.topic = topic;
        this.data = data;
        this.status = EventStatus.NONE;
        this.appId = identityHandler!=null?identityHandler.getAppId():null;
        this.userProfile = identityHandler!=null?identityHandler.getUserProfile():null;
    }

    private static EventData toEventData(JSONObject eventDataJson, ServicesManager servicesManager) {
        EventData eventData = new EventData(eventDataJson.getString(TOPIC), eventDataJson.get(DATA), servicesManager);
        // optString returns the library default instead of throwing when producer or type is
        // absent, unlike getString for topic.
        eventData.setProducer(eventDataJson.optString(PRODUCER));
        eventData.setType(eventDataJson.optString(TYPE));
        JSONObject additionalMetadata = eventDataJson.optJSONObject(ADDITIONAL_METADATA);
        if(additionalMetadata!=null) {
            // Copies each metadata entry as the raw org.json value, so nested objects stay
            // JSONObject or JSONArray instances.
            additionalMetadata.keySet().forEach(k -> eventData.addAdditionalMetadata(k, additionalMetadata.get(k)));
        }
        return eventData;
    }
}
