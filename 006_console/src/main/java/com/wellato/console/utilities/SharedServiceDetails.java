/*
 * Serializable holder for an execute type, a service type and a map from each parameter to the
 * names of the services that use it. addServiceParamsMap merges params by case-insensitive name
 * rather than by Param equality, so the first Param seen with a name stays the key. Each service
 * name is recorded at most once per param, compared case-sensitively.
 */
package com.wellato.console.utilities;

import com.solvavo.middleware.registry.vo.Param;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class SharedServiceDetails implements Serializable {
	private static final long serialVersionUID = -181714961992366785L;
	private String executeType;
	private String serviceType;
	/**
	 * The map is final, but getServiceParamsMap returns it live, so callers can change it
	 * directly.
	 */
	private final Map<Param, List<String>> serviceParamsMap = new HashMap<>();

	public String getExecuteType() {
		return executeType;
	}

	public void setExecuteType(String executeType) {
		this.executeType = executeType;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public Map<Param, List<String>> getServiceParamsMap() {
		return serviceParamsMap;
	}

	public void addServiceParamsMap(Param param, String serviceName) {
		/*
		 * Below if loop called when input param is already present in map and have new service name. Else scenario called when param information is coming first time.
		 */
		Param exisitingParam = getParamIfExists(param);
		// Adding param "userId" for svcA and then "USERID" for svcB gives one key, the first
		// Param, with [svcA, svcB]. Adding svcA again changes nothing.
		if (exisitingParam != null) {
			if (!serviceParamsMap.get(exisitingParam).contains(serviceName)) {
				serviceParamsMap.get(exisitingParam).add(serviceName);
			}
		} else {
			List<String> serviceNameList = new ArrayList<>();
			serviceNameList.add(serviceName);
			serviceParamsMap.put(param, serviceNameList);
		}
	}

	/**
	 * Linear scan over all keys, so each add costs time proportional to the number of params
	 * already stored.
	 */
	private Param getParamIfExists(Param newParam) {
		Param retval = null;
		for (Entry<Param, List<String>> serviceParams : serviceParamsMap.entrySet()) {
			Param existingParam = serviceParams.getKey();
			if (existingParam.getName().equalsIgnoreCase(newParam.getName())) {
				retval = existingParam;
				break;
			}
		}
		return retval;
	}
}
