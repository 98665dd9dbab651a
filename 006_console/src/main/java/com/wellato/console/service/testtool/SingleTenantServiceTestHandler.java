/*
 * Gives the single-tenant way to get the tenant bean used by a service test. It builds a new bean
 * from the request's tenant bean, paired with a new, empty app cache, so applications loaded for
 * the test are held in that cache.
 */
package com.wellato.console.service.testtool;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.impl.KonyAppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.TenantBeanBuilder;
import com.solvavo.middleware.tenant.TenantException;
import com.solvavo.middleware.tenant.impl.STTenantBeanBuilder;

public class SingleTenantServiceTestHandler extends AbstractServiceTestHandler {

    private static final Logger LOGGER = Logger.getLogger(SingleTenantServiceTestHandler.class);

    @Override
    public TenantBean<AppCache> getClonedTenantBeanForServiceTest(TenantBean<AppCache> tenantBean) throws TenantException {
        LOGGER.D().debugLog(Logger.T, "Inside getClonedTenantBeanForServiceTest for single tenant.");

        TenantBeanBuilder<AppCache> builder = (TenantBeanBuilder) new STTenantBeanBuilder();
        // The new cache is supplied before the source bean.
        return builder.with(new KonyAppCache())
                .with(tenantBean)
                .build();
    }
}
