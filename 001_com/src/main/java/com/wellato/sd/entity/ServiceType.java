/*
 * Models a named, ordered group of params, template params and datasets with a back-reference to
 * an untyped parent, mapped to XML through annotations on the getters. The getters replace a null
 * list with a new empty one they keep, and turn a null name or order into an empty string, so
 * getCopy can iterate and copy without null checks. getCopy yields a tree whose children point
 * back at the new instance, while the copy's own parent stays null until the caller sets it.
 */
package com.wellato.sd.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class ServiceType implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<Param>         params           = new ArrayList<Param>();

    private List<TemplateParam> templateParam    = new ArrayList<TemplateParam>();

    private List<Dataset> datasets = new ArrayList<Dataset>();

    private String              name             = "";

    /**
     * Starts empty, but setOrder can still store null, which getOrder then hides.
     */
    private String              order            = "";

    private Object parent;

    @XmlTransient
    public Object getParent()
    {
        return parent;
    }

    public void setParent(Object parent)
    {
        this.parent = parent;
    }

    @XmlAttribute(name = "order")
    public String getOrder()
    {
        // For example after setOrder(null) this returns "" and getCopy hands "" to the copy.
        if (null == order)
            return "";
        else
            return order;
    }

    public void setOrder(String order)
    {
        this.order = order;
    }

    @XmlAttribute(name = "name")
    public String getName()
    {
        if (null == name)
            return "";
        else
            return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @XmlElement(name = "template-param")
    public List<TemplateParam> getTemplateParams()
    {
        // The list created here is kept, so callers get the live backing list and additions such
        // as those in getCopy change this object.
        if (templateParam == null)
        {
            templateParam = new ArrayList<TemplateParam>();
        }
        return this.templateParam;
    }

    public void setTemplateParams(List<TemplateParam> tempalteParams)
    {
        // Stores the given list itself, so later changes the caller makes to it show here; a null
        // is replaced on the next get.
        this.templateParam = tempalteParams;
    }

    @XmlElement(name = "param")
    public List<Param> getParams()
    {
        if (params == null)
        {
            params = new ArrayList<Param>();
        }
        return this.params;
    }

    public void setParams(List<Param> params)
    {
        this.params = params;
    }

    @XmlElement(name = "dataset")
    public List<Dataset> getDatasets()
    {
        if (datasets == null)
        {
            datasets = new ArrayList<Dataset>();
        }
        return this.datasets;
    }

    public void setDatasets(List<Dataset> datasets)
    {
        this.datasets = datasets;
    }

    /**
     * Name and order pass through the getters, so a null in the source becomes an empty string in
     * the copy.
     */
    public ServiceType getCopy()
    {
        ServiceType sType = new ServiceType();
        sType.setName(this.getName());
        sType.setOrder(this.getOrder());

        List<Param> newParams = sType.getParams();
        Iterator<Param> itr = this.getParams().iterator();
        while (itr.hasNext())
        {
            Param newParam = itr.next().getCopy();
            newParam.setParent(sType);
            newParams.add(newParam);
        }

        List<TemplateParam> newTemplateParams = sType.getTemplateParams();
        Iterator<TemplateParam> itr2 = this.getTemplateParams().iterator();
        while (itr2.hasNext())
        {
            TemplateParam newTemplateParam = itr2.next().getCopy();
            newTemplateParam.setParent(sType);
            newTemplateParams.add(newTemplateParam);
        }

        List<Dataset> newDatasets = sType.getDatasets();
        Iterator<Dataset> itr1 = this.getDatasets().iterator();
        while (itr1.hasNext())
        {
            Dataset newDataset = itr1.next().getCopy();
            newDataset.setParent(sType);
            newDatasets.add(newDataset);
        }

        return sType;
    }
}
