/*
 * Holds an application's list of services, with lookup by id, add and remove helpers and a copy
 * method. addService links each service back to this container, and afterUnmarshal links this
 * container to its enclosing Application when JAXB builds it from XML.
 */
package com.wellato.sd.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class Services implements Serializable
{
    private static final long   serialVersionUID = 1L;

    private List<Service> service = new ArrayList<Service>();

    private Application parent;

    @XmlTransient
    public Application getParent()
    {
        return parent;
    }

    public void setParent(Application parent)
    {
        this.parent = parent;
    }

    @XmlElement(name = "service")
    public List<Service> getService()
    {
        // A new empty list is returned but not stored in the field, so items added to it do not
        // reach this object.
        if (null == service)
            return new ArrayList<Service>();
        return service;
    }

    public void setService(List<Service> service)
    {
        this.service = service;
    }

    public Service[] getServiceArray()
    {
        // A zero-length array lets toArray allocate one of the right size, e.g. two services give
        // a Service[2]; this reads the field directly, not getService.
        Service[] svcArray = new Service[0];
        return service.toArray(svcArray);
    }

    /**
     * Linear scan comparing each getId to id with equals; returns the first match, or null when
     * none matches or the list is null.
     */
    public Service findServiceByName(String id)
    {
        Service svc = null;
        if (service != null)
        {
            Iterator<Service> itr = service.iterator();
            while (itr.hasNext())
            {
                Service nSvc = itr.next();
                if (nSvc.getId().equals(id))
                {
                    svc = nSvc;
                    break;
                }
            }
        }

        return svc;
    }

    public void addService(Service svc)
    {
        this.getService().add(svc);
        svc.setParent(this);
    }

    public void addService(int index, Service svc)
    {
        this.getService().add(index, svc);
        svc.setParent(this);
    }

    public boolean removeService(Service svc)
    {
        // Removal uses Service equality and leaves the removed service's parent unchanged.
        return this.getService().remove(svc);
    }

    public Services getCopy()
    {
        Services services = new Services();
        List<Service> newServiceList = services.getService();
        // Iterates the field directly rather than going through getService.
        Iterator<Service> itr = this.service.iterator();
        while (itr.hasNext())
        {
            Service newService = itr.next().getCopy();
            newServiceList.add(newService);
            newService.setParent(services);
        }
        return services;
    }

    /**
     * JAXB calls this after unmarshalling; the cast requires the enclosing object to be an
     * Application.
     */
    public void afterUnmarshal(Unmarshaller u, Object parent)
    {
        this.parent = (Application) parent;
    }
}
