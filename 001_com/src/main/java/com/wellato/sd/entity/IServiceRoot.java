/*
 * Contract for a container of services of type T. It can look a service up by id or by instance,
 * add and remove services, list them, and render itself to XML from a property map.
 */
package com.wellato.sd.entity;

import java.util.List;
import java.util.Map;

public interface IServiceRoot<T extends IService> {


    public static String PROJECT_NAME_KEY = "project_name_key";
    public static String CONNECTOR_TYPE_KEY = "connector_type_key";


    String toXML(Map<String, Object> properties);

    T findService(String serviceId);

    T findService(T service);

    void addService(T service);

    void removeService(T service);

    List<T> getServices();

}
