package com.solvavo.middleware.environment;

import com.wellato.api.gateway.util.ServiceType;

import javax.sql.DataSource;

/**
 * What an environment is built from: the admin database and the kind of service the server
 * provides.
 */
public class EnvironmentConfigBean {

    private final DataSource dataSource;
    private final ServiceType serviceType;

    public EnvironmentConfigBean(final DataSource dataSource, final ServiceType serviceType) {
        this.dataSource = dataSource;
        this.serviceType = serviceType;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }
}
