/*
 * Stores the monitoring alert settings as one required string in server_monitor_alerts_config. The
 * Integer id comes from the SEQ_server_monitor_alerts_id sequence.
 */
package com.wellato.console.admin.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "server_monitor_alerts_config")
public class ServerMonitorAlertsConfig extends BaseEntity {

	private static final long serialVersionUID = 808042069536644658L;

	/**
	 * The id is a boxed Integer, so it reads null rather than 0 until the row is persisted.
	 */
	@Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "SEQ_server_monitor_alerts_id")
    @SequenceGenerator(name = "SEQ_server_monitor_alerts_id", sequenceName = "SEQ_server_monitor_alerts_id")
    @Column(name = "id")
    private Integer id;
    
    /**
     * Whatever structure the alert settings have is kept inside this single non-null string.
     */
    @Column(name = "alerts_config", nullable = false)
    private String alertsConfig;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

	public String getAlertsConfig() {
		return alertsConfig;
	}

	public void setAlertsConfig(String alertsConfig) {
		this.alertsConfig = alertsConfig;
	}
}
