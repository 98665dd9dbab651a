/*
 * Gives Hibernate the current tenant's schema name from the thread's TenantContext.
 * TenantThreadLocal.set must run before any session opens.
 */
package com.wellato.console.tenancy;

import org.hibernate.context.spi.CurrentTenantIdentifierResolver;
import org.springframework.stereotype.Component;

@Component
public class TenantSchemaNameResolver implements CurrentTenantIdentifierResolver {

	@Override
	public String resolveCurrentTenantIdentifier() {
		return TenantThreadLocal.get().getSchemaName();
	}

	@Override
	public boolean validateExistingCurrentSessions() {
		return true;
	}

}
