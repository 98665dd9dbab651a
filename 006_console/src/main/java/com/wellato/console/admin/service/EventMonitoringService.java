/*
 * A service without its own transaction that exposes the event monitoring DAO. It returns event
 * rows or graph points over a window of recent minutes, graph points for one event over an
 * explicit range and interval, the node list, and a CSV export for a date range.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.EventMonitoringDAO;
import com.wellato.console.admin.domain.EventMonitoringBean;
import com.wellato.console.admin.domain.EventMonitoringGraphData;

import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("EventMonitoringService")
@Qualifier("tenantTransactionManager")
public class EventMonitoringService {

    @Autowired
    private EventMonitoringDAO eventMonitoringDAO;

    public List<String> getNodeslist() {
        return eventMonitoringDAO.getNodesList();
    }

    /**
     * The window is a count of minutes plus a number of data points. The error and search filters
     * are plain strings that the DAO applies, and this method does not validate them.
     */
    public List<EventMonitoringBean> getDataForGivenTimePeriod(Long numberOfMinutes, Long dataPointsAmount, String nodeName, String errorFilter,
            String searchFilter) {
        return eventMonitoringDAO.getDataForGivenTimePeriod(numberOfMinutes, dataPointsAmount, nodeName, errorFilter, searchFilter);
    }

    /**
     * Takes the same arguments as getDataForGivenTimePeriod but returns graph points instead of
     * event rows, so both views can be built from one set of inputs.
     */
    public List<EventMonitoringGraphData> getGraphDataForGivenTimePeriod(Long numberOfMinutes, Long dataPointsAmount, String nodeName, String errorFilter,
            String searchFilter) {
        return eventMonitoringDAO.getGraphDataForGivenTimePeriod(numberOfMinutes, dataPointsAmount, nodeName, errorFilter, searchFilter);
    }

    /**
     * Narrows the graph data to one event by name, module and type, using explicit from and to
     * bounds and an interval string instead of a minutes window.
     */
    public List<EventMonitoringGraphData> getGraphDataForEvent(String eventName, String eventModule, String eventType, String nodeName, Long fromDate,
            Long toDate, String interval, String errorFilter) {
        return eventMonitoringDAO.getGraphDataForEvent(eventName, eventModule, eventType, nodeName, fromDate, toDate, interval, errorFilter);
    }

    /**
     * Returns the DAO's ImmutablePair of two strings as is. Which element holds what is decided by
     * the DAO.
     */
    public ImmutablePair<String, String> downloadCSV(Long fromDate, Long toDate) {
        return eventMonitoringDAO.downloadCSV(fromDate, toDate);
    }

}
