/*
 * JPA entity recording delivery statistics for one event, identified jointly by event name, type,
 * source and application name. It holds subscriber, queued, processed and error counts, plus
 * minimum, maximum and mean delivery and queue times. toString flattens all of it into one
 * pipe-separated line and adds a computed error percentage. The timestamp is not part of the
 * constructor or of that line and must be set separately.
 */
package com.wellato.console.admin.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class EventMonitoringBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Four fields are marked as identifier, so the key is the combination of name, type, source
     * and app name; two rows may share any three of them.
     */
    @Id
    @Column(name = "event_name")
    private String eventName;

    @Id
    @Column(name = "event_type")
    private String eventType;

    @Id
    @Column(name = "event_source")
    private String eventSource;

    /**
     * App name is part of the key, so the same event reported for two apps is stored as two rows.
     */
    @Id
    @Column(name = "app_name")
    private String appName;

    /**
     * Counts and times are boxed so a missing figure is null; toString prints such fields as empty
     * text.
     */
    @Column(name = "subscribers_count")
    private Integer subscribersCount;

    @Column(name = "queued_count")
    private Integer queuedCount;

    @Column(name = "processed_count")
    private Integer processedCount;

    @Column(name = "subscribers_error_count")
    private Integer subscribersErrorCount;

    @Column(name = "event_delivery_time_min")
    private Integer eventDeliveryTimeMin;

    @Column(name = "event_delivery_time_max")
    private Integer eventDeliveryTimeMax;

    /**
     * Means are Doubles while minimums and maximums are Integers, so only the means carry
     * fractions.
     */
    @Column(name = "event_delivery_time_mean")
    private Double eventDeliveryTimeMean;

    @Column(name = "event_queue_time_min")
    private Integer eventQueueTimeMin;

    @Column(name = "event_queue_time_max")
    private Integer eventQueueTimeMax;

    @Column(name = "event_queue_time_mean")
    private Double eventQueueTimeMean;

    @Temporal(TemporalType.TIMESTAMP)
    private Date timestamp;

    public EventMonitoringBean() {
    }

    /**
     * Fills every statistic and key field but leaves timestamp null; call setTimestamp afterwards
     * when a time is needed.
     */
    public EventMonitoringBean(String eventName, String eventType, String eventSource, String appName,
            Integer subscribersCount, Integer queuedCount, Integer processedCount,
            Integer subscribersErrorCount, Integer eventDeliveryTimeMin,
            Integer eventDeliveryTimeMax, Double eventDeliveryTimeMean,
            Integer eventQueueTimeMin, Integer eventQueueTimeMax, Double eventQueueTimeMean) {
        super();
        this.eventName = eventName;
        this.eventType = eventType;
        this.eventSource = eventSource;
        this.appName = appName;
        this.subscribersCount = subscribersCount;
        this.queuedCount = queuedCount;
        this.processedCount = processedCount;
        this.subscribersErrorCount = subscribersErrorCount;
        this.eventDeliveryTimeMin = eventDeliveryTimeMin;
        this.eventDeliveryTimeMax = eventDeliveryTimeMax;
        this.eventDeliveryTimeMean = eventDeliveryTimeMean;
        this.eventQueueTimeMin = eventQueueTimeMin;
        this.eventQueueTimeMax = eventQueueTimeMax;
        this.eventQueueTimeMean = eventQueueTimeMean;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventSource() {
        return eventSource;
    }

    public void setEventSource(String eventSource) {
        this.eventSource = eventSource;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Integer getSubscribersCount() {
        return subscribersCount;
    }

    public void setSubscribersCount(Integer subscribersCount) {
        this.subscribersCount = subscribersCount;
    }

    public Integer getQueuedCount() {
        return queuedCount;
    }

    public void setQueuedCount(Integer queuedCount) {
        this.queuedCount = queuedCount;
    }

    public Integer getProcessedCount() {
        return processedCount;
    }

    public void setProcessedCount(Integer processedCount) {
        this.processedCount = processedCount;
    }

    public Integer getSubscribersErrorCount() {
        return subscribersErrorCount;
    }

    public void setSubscribersErrorCount(Integer subscribersErrorCount) {
        this.subscribersErrorCount = subscribersErrorCount;
    }

    public Integer getEventDeliveryTimeMin() {
        return eventDeliveryTimeMin;
    }

    public void setEventDeliveryTimeMin(Integer eventDeliveryTimeMin) {
        this.eventDeliveryTimeMin = eventDeliveryTimeMin;
    }

    public Integer getEventDeliveryTimeMax() {
        return eventDeliveryTimeMax;
    }

    public void setEventDeliveryTimeMax(Integer eventDeliveryTimeMax) {
        this.eventDeliveryTimeMax = eventDeliveryTimeMax;
    }

    public Double getEventDeliveryTimeMean() {
        return eventDeliveryTimeMean;
    }

    public void setEventDeliveryTimeMean(Double eventDeliveryTimeMean) {
        this.eventDeliveryTimeMean = eventDeliveryTimeMean;
    }

    public Integer getEventQueueTimeMin() {
        return eventQueueTimeMin;
    }

    public void setEventQueueTimeMin(Integer eventQueueTimeMin) {
        this.eventQueueTimeMin = eventQueueTimeMin;
    }

    public Integer getEventQueueTimeMax() {
        return eventQueueTimeMax;
    }

    public void setEventQueueTimeMax(Integer eventQueueTimeMax) {
        this.eventQueueTimeMax = eventQueueTimeMax;
    }

    public Double getEventQueueTimeMean() {
        return eventQueueTimeMean;
    }

    public void setEventQueueTimeMean(Double eventQueueTimeMean) {
        this.eventQueueTimeMean = eventQueueTimeMean;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The output has fifteen fields, each followed by a pipe, so the line ends in a pipe. In order
     * they are name, type, source, app, subscribers, queued, processed, errors, error percent,
     * then delivery min, max and mean, then queue min, max and mean. The event name is
     * concatenated directly, so a null name prints as the text null instead of empty.
     */
    @Override
    public String toString() {
        // Turns the error-to-queued ratio into a whole percent: with 3 errors and 8 queued, 3 *
        // 100 / 8 = 300 / 8 = 37, since integer division truncates rather than rounds. The product
        // is int arithmetic, so an error count above 21474836 overflows before the division.
        int factorForPercent = 100;
        
        // A null error or queued count, or a queued count of zero, prints the rate as empty text.
        return getEventName() + "|" + getEmptyIfNull(getEventType()) + "|"
                + getEmptyIfNull(getEventSource()) + "|" + getEmptyIfNull(getAppName()) + "|"
                + getEmptyIfNull(getSubscribersCount()) + "|"
                + getEmptyIfNull(getQueuedCount()) + "|"
                + getEmptyIfNull(getProcessedCount()) + "|"
                + getEmptyIfNull(getSubscribersErrorCount()) + "|"
                + ((getSubscribersErrorCount() == null || getQueuedCount() == null
                        || getQueuedCount() == 0) ? ""
                        : (getSubscribersErrorCount() * factorForPercent) / getQueuedCount()) + "|"
                + getEmptyIfNull(getEventDeliveryTimeMin()) + "|"
                + getEmptyIfNull(getEventDeliveryTimeMax()) + "|"
                + getEmptyIfNull(getEventDeliveryTimeMean()) + "|"
                + getEmptyIfNull(getEventQueueTimeMin()) + "|"
                + getEmptyIfNull(getEventQueueTimeMax()) + "|"
                + getEmptyIfNull(getEventQueueTimeMean()) + "|";
    }

    /**
     * Returns Object so non-null values keep their own toString; for example, a mean of 12.5
     * prints as 12.5, while null becomes empty text.
     */
    private Object getEmptyIfNull(Object input) {
        return (input == null) ? "" : input;
    }
}
