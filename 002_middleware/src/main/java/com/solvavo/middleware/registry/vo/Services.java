/*
 * Holds an application's services, bound by JAXB from repeated service elements, and finds one by
 * id with a linear scan.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The services (operations) of an application.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Services implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement(name = "service")
    private ArrayList<Service> service = new ArrayList<>();

    public ArrayList<Service> getService() {
        return service;
    }

    /**
     * @return the first service with the id, or null
     */
    public Service getServiceById(final String id) {
        // Scans in list order, so with duplicate ids the earliest wins; services without an id are
        // skipped, and a null id argument matches nothing.
        for (Service candidate : service) {
            if (candidate.getId() != null && candidate.getId().equals(id)) {
                return candidate;
            }
        }
        return null;
    }
}
