/*
 * Binds one "service" element: id, type and security as text, caching and SMS switches, a
 * passwordencrypted value, and three nested sections for config, input and output. JAXB reads and
 * writes the fields directly, so setters without getters still shape the marshalled XML. The
 * nested sections start as empty objects, so a service parsed without them still returns non-null
 * holders.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * One service (operation) of an application: its connector type, security level, config params
 * and input and output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Service implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    private String id;

    /**
     * The XML attribute is "type"; the field is named serviceType.
     */
    @XmlAttribute(name = "type")
    private String serviceType;

    @XmlAttribute
    private String security;

    @XmlAttribute
    private String endpoint;

    /**
     * Primitive booleans, here and for smsenabled, read as false when the attribute is absent.
     */
    @XmlAttribute
    private boolean cachable;

    /**
     * Cache duration is kept as text; nothing here parses a unit or number from it.
     */
    @XmlAttribute
    private String cacheduration;

    @XmlAttribute(name = "smsenabled")
    private boolean smsEnabled;

    @XmlAttribute(name = "smscode")
    private String smsCode;

    /**
     * Kept as a String rather than a boolean, so its text is stored as given.
     */
    @XmlAttribute(name = "passwordencrypted")
    private String passwordEncrypted;

    /**
     * getServiceConfig().getConfigParamValue(name) returns the first matching param's value, or
     * null when none matches.
     */
    @XmlElement(name = "service-config")
    private ServiceConfig serviceConfig = new ServiceConfig();

    @XmlElement(name = "service-input")
    private ServiceInput serviceInput = new ServiceInput();

    @XmlElement(name = "service-output")
    private ServiceOutput serviceOutput = new ServiceOutput();

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(final String serviceType) {
        this.serviceType = serviceType;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(final String security) {
        this.security = security;
    }

    public void setEndpoint(final String endpoint) {
        this.endpoint = endpoint;
    }

    public void setCachable(final boolean cachable) {
        this.cachable = cachable;
    }

    public void setCacheduration(final String cacheduration) {
        this.cacheduration = cacheduration;
    }

    public void setSmsEnabled(final boolean smsEnabled) {
        this.smsEnabled = smsEnabled;
    }

    public void setSmsCode(final String smsCode) {
        this.smsCode = smsCode;
    }

    public void setPasswordEncrypted(final String passwordEncrypted) {
        this.passwordEncrypted = passwordEncrypted;
    }

    public ServiceConfig getServiceConfig() {
        return serviceConfig;
    }

    /**
     * Setting null replaces the default holder, after which the getter returns null.
     */
    public void setServiceConfig(final ServiceConfig serviceConfig) {
        this.serviceConfig = serviceConfig;
    }

    public ServiceInput getServiceInput() {
        return serviceInput;
    }

    public void setServiceInput(final ServiceInput serviceInput) {
        this.serviceInput = serviceInput;
    }

    public ServiceOutput getServiceOutput() {
        return serviceOutput;
    }

    public void setServiceOutput(final ServiceOutput serviceOutput) {
        this.serviceOutput = serviceOutput;
    }
}
