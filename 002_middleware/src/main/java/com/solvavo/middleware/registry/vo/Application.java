package com.solvavo.middleware.registry.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A published service definition (the "application" XML that com.wellato.sd.entity.Application
 * writes): its config params, its services (operations) and, for an object service, its object
 * groups and the mapping of object operations to services. Absent sections read as empty ones.
 */
@XmlRootElement(name = "application")
@XmlAccessorType(XmlAccessType.FIELD)
public class Application implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    private String name;

    @XmlAttribute(name = "api-version")
    private String apiVersion = "1.0";

    @XmlElement(name = "app-config")
    private AppConfig appconfig = new AppConfig();

    @XmlElement(name = "services")
    private Services services = new Services();

    @XmlElement(name = "object-groups")
    private Objectgroups objectGroups = new Objectgroups();

    @XmlElement(name = "object-mappings")
    private ObjectMappings objectMappings = new ObjectMappings();

    public String getName() {
        return name;
    }

    /**
     * @return the app id, which is the application's name
     */
    public String getId() {
        return name;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public AppConfig getAppconfig() {
        return appconfig;
    }

    public Services getServices() {
        return services;
    }

    public Objectgroups getObjectGroups() {
        return objectGroups;
    }

    public ObjectMappings getObjectMappings() {
        return objectMappings;
    }
}
