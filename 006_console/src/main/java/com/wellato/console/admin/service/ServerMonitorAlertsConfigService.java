/*
 * Transactional service over the monitor alerts configuration DAO. It reads the single alert
 * configuration, queries real-time metrics with caller-supplied criteria and a date range, and
 * deletes that configuration.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.ServerMonitorAlertsConfigDAO;
import com.wellato.console.admin.domain.RealTimeMetrics;
import com.wellato.console.admin.domain.ServerMonitorAlertsConfig;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("serverMonitorAlertsConfigService")
@Transactional
@Qualifier("tenantTransactionManager")
public class ServerMonitorAlertsConfigService extends BaseDAOService<ServerMonitorAlertsConfig, ServerMonitorAlertsConfigDAO> {

    @Autowired
    private ServerMonitorAlertsConfigDAO serverMonitorAlertsConfigDAO;

    @Override
    public ServerMonitorAlertsConfigDAO getDao() {
        return serverMonitorAlertsConfigDAO;
    }

    public ServerMonitorAlertsConfig getServerMonitorAlertConfig() {
       return getDao().getServerMonitorAlertConfig();
    }

    /**
     * The criteria query string, parameter map and dates are passed to the DAO unchanged.
     */
    public List<RealTimeMetrics> getRealTimeMetricsData(String criteriaQuery, Map<String, Object> criteriaParams, Date fromDate, Date toDate) {
        return getDao().getServiceDataWithCriteria(criteriaQuery, criteriaParams, fromDate, toDate);
         
    }

    /**
     * Takes no id because it removes whatever single configuration getServerMonitorAlertConfig
     * returns; when there is none, it does nothing.
     */
    public void deleteById() {
        ServerMonitorAlertsConfig serverMonitorAlertConfig = this.getServerMonitorAlertConfig();
        if (serverMonitorAlertConfig != null) {
            getDao().deleteEntity(serverMonitorAlertConfig);
        }
    }

}
