/*
 * Immutable name and version pair used as a value key. Equality and hash code cover both fields,
 * so equal pairs collapse in sets and maps, and toJSONObject renders the pair as an object with
 * name and version keys.
 */
package com.wellato.console.tools.zipmerge;

import org.json.JSONObject;

/**
 * Class to store Service name and Version  
 */

public class ServiceDetails {
    private String serviceName;
    private String serviceVersion;
    
    public ServiceDetails(String name, String version) {
        serviceName = name;
        serviceVersion = version;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceVersion() {
        return serviceVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ServiceDetails)) {
            return false;
        }

        ServiceDetails c = (ServiceDetails) o;
        // Both fields must be non-null, since equals and hashCode call methods on them.
        return this.serviceName.equals(c.getServiceName())
                && this.serviceVersion.equals(c.getServiceVersion());
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal instances always hash
        // equally.
        int result = 17;
        result = 31 * result + this.serviceName.hashCode();
        result = 31 * result + this.serviceVersion.hashCode();

        return result;
    }

    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        object.put("name", serviceName);
        object.put("version", serviceVersion);
        return object;

    }
}
