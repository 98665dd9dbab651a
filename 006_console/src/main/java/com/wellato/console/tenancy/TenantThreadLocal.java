/*
 * Static per-thread slot for the TenantContext that the resolver and FileUtils read.
 */
package com.wellato.console.tenancy;

public final class TenantThreadLocal {

	/**
	 * An inheritable slot, so threads started while a context is set see the same TenantContext
	 * object.
	 */
	private static final ThreadLocal<TenantContext> THREAD_LOCAL = new InheritableThreadLocal<>();

	private TenantThreadLocal() {
	}

	public static void set(TenantContext tenantContext) {
		THREAD_LOCAL.set(tenantContext);
	}

	public static void remove() {
		THREAD_LOCAL.remove();

	}

	public static TenantContext get() {
		return THREAD_LOCAL.get();
	}

}
