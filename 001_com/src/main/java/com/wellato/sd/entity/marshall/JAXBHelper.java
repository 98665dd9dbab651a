/*
 * Creates and caches one JAXBContext per root type, building each one on first request and then
 * reusing it in the serializers and deserializers of this package. Every getter uses the same
 * double-checked pattern: a check for null without a lock, a lock on the bound class's Class
 * object, a second check, then JAXBContext.newInstance. A JAXBContext is thread-safe and costly to
 * build, so sharing one instance per type avoids rebuilding it on every call.
 */
package com.wellato.sd.entity.marshall;

import com.wellato.mapper.registry.vo.Mapper;
import com.wellato.sd.entity.Application;
import com.wellato.sd.entity.Endpoint;
import com.wellato.sd.entity.Service;
import com.wellato.sync.syncconfig.DataSource;
import com.wellato.sync.syncconfig.SyncConfiguration;
import com.wellato.sync.syncconfig.SyncObject;
import com.solvavo.middleware.registry.vo.ServiceMappingsInput;
import com.solvavo.middleware.registry.vo.ServiceMappingsOutput;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

public final class JAXBHelper {
	/**
	 * Each field is volatile, so a context assigned inside the lock is fully visible to threads
	 * that read it in the first check, which takes no lock.
	 */
	private static volatile JAXBContext applicationInstance;
	private static volatile JAXBContext endpointInstance;
	private static volatile JAXBContext operationInstance;
	private static volatile JAXBContext servcieMappingsInputInstance;
	private static volatile JAXBContext mapperInstance;

	private static volatile JAXBContext servcieMappingsOutputInstance;

	private static volatile JAXBContext syncConfigInstance;
	private static volatile JAXBContext syncScopeObjectInstance;
	private static volatile JAXBContext syncDatasourceInstance;

	/**
	 * Returns the context bound to Application. When newInstance throws, the field stays null, the
	 * JAXBException reaches the caller, and the next call tries again.
	 */
	public static JAXBContext getApplicationContext() throws JAXBException {
		if (applicationInstance == null) {

			// Locking on Application.class means any other code that synchronizes on that Class
			// object waits on the same monitor.
			synchronized (Application.class) {
				// The second check stops two threads that both saw null from each building a
				// context.
				if (applicationInstance == null) {
					applicationInstance = JAXBContext.newInstance(Application.class);
				}
			}
		}
		return applicationInstance;
	}

	public static JAXBContext getEndpointContext() throws JAXBException {
		if (endpointInstance == null) {

			synchronized (Endpoint.class) {
				if (endpointInstance == null) {
					endpointInstance = JAXBContext.newInstance(Endpoint.class);
				}
			}
		}
		return endpointInstance;
	}

	/**
	 * This context is bound to com.wellato.sd.entity.Service, the type that OperationDeserializer
	 * casts its result to.
	 */
	public static JAXBContext getOperationContext() throws JAXBException {
		if (operationInstance == null) {

			synchronized (Service.class) {
				if (operationInstance == null) {
					operationInstance = JAXBContext.newInstance(Service.class);
				}
			}
		}
		return operationInstance;
	}

	public static JAXBContext getMapperContext() throws JAXBException {
		if (mapperInstance == null) {

			synchronized (Mapper.class) {
				if (mapperInstance == null) {
					mapperInstance = JAXBContext.newInstance(Mapper.class);
				}
			}
		}
		return mapperInstance;
	}

	public static JAXBContext getServiceMappingsInputContext()
			throws JAXBException {
		if (servcieMappingsInputInstance == null) {

			synchronized (ServiceMappingsInput.class) {
				if (servcieMappingsInputInstance == null) {
					servcieMappingsInputInstance = JAXBContext
							.newInstance(ServiceMappingsInput.class);
				}
			}
		}
		return servcieMappingsInputInstance;
	}

	public static JAXBContext getServiceMappingsOutputContext()
			throws JAXBException {
		if (servcieMappingsOutputInstance == null) {

			synchronized (ServiceMappingsOutput.class) {
				if (servcieMappingsOutputInstance == null) {
					servcieMappingsOutputInstance = JAXBContext
							.newInstance(ServiceMappingsOutput.class);
				}
			}
		}
		return servcieMappingsOutputInstance;
	}
	
	public static JAXBContext getSyncConfigContext() throws JAXBException {
		if (syncConfigInstance == null) {

			synchronized (SyncConfiguration.class) {
				if (syncConfigInstance == null) {
					syncConfigInstance = JAXBContext
							.newInstance(SyncConfiguration.class);
				}
			}
		}
		return syncConfigInstance;
	}
	
	public static JAXBContext getSyncScopeObjectContext() throws JAXBException {
		if (syncScopeObjectInstance == null) {

			synchronized (SyncObject.class) {
				if (syncScopeObjectInstance == null) {
					syncScopeObjectInstance = JAXBContext
							.newInstance(SyncObject.class);
				}
			}
		}
		return syncScopeObjectInstance;
	}
	
	public static JAXBContext getSyncDatasourceContext() throws JAXBException {
		if (syncDatasourceInstance == null) {

			synchronized (DataSource.class) {
				if (syncDatasourceInstance == null) {
					syncDatasourceInstance = JAXBContext
							.newInstance(DataSource.class);
				}
			}
		}
		return syncDatasourceInstance;
	}

	/**
	 * The private constructor prevents instances, so all access goes through the static getters.
	 */
	private JAXBHelper() {
	}

}
