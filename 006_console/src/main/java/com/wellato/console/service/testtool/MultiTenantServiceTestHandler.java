/*
 * Multi-tenant implementation of the test handler's tenant cloning. It reads the existing bean's
 * schema name and environment id and builds a fresh multi-tenant app cache from them. A new tenant
 * bean is then assembled from that cache together with the original bean, so the test runs against
 * the same schema and environment.
 */
package com.wellato.console.service.testtool;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.TenantBeanBuilder;
import com.solvavo.middleware.tenant.TenantException;
import com.solvavo.middleware.tenant.impl.MTTenantBeanBuilder;
import com.solvavo.middleware.tenant.impl.MultiTenantAppCache;

/**
 * The Class MultiTenantServiceTestHandler.
 */
public class MultiTenantServiceTestHandler extends AbstractServiceTestHandler {

    private static final Logger LOGGER = Logger.getLogger(MultiTenantServiceTestHandler.class);

    @Override
    public TenantBean<AppCache> getClonedTenantBeanForServiceTest(TenantBean<AppCache> tenantBean)
        throws TenantException {
        LOGGER.D()
              .debugLog(Logger.T, "Inside getClonedTenantBeanForServiceTest for multi tenant.");
        // MTTenantBeanBuilder is cast through the raw type to fit the AppCache-typed builder
        // variable.
        TenantBeanBuilder<AppCache> builder = (TenantBeanBuilder) new MTTenantBeanBuilder();
        String schemaName = tenantBean.getSchemaName();
        String envGuid = tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_ID.name());
        LOGGER.D()
              .debugLog(Logger.T, "Existing schema name: [{}] and env guid: [{}]", schemaName, envGuid);
        // The new app cache is keyed by the existing schema name and environment id, and the
        // original bean is passed to the builder after it, before build() is called.
        return builder.with(new MultiTenantAppCache(schemaName, envGuid))
                      .with(tenantBean)
                      .build();
    }
}
