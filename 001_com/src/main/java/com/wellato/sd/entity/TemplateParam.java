/*
 * Extends Param with a nested list of params, written as repeated param elements. getCopy copies
 * the seven inherited scalar properties through their getters, then appends a copy of each nested
 * param, each re-parented to the new template param.
 */
package com.wellato.sd.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class TemplateParam extends Param
{
    private static final long   serialVersionUID = 1L;

    /**
     * Null until getParam first runs, which then creates and keeps an empty list.
     */
    private List<Param> param;

    @XmlElement(name = "param")
    public List<Param> getParam()
    {
        if (param == null)
        {
            param = new ArrayList<Param>();
        }
        return this.param;
    }

    public void setParam(List<Param> param)
    {
        this.param = param;
    }

    /* VERY IMPORTANT: We have to add all new variable to getCopy as well */
    public TemplateParam getCopy()
    {
        // The copy's own parent is not set here; ServiceType and the service input and output
        // copies set it after calling this.
        TemplateParam tParam = new TemplateParam();
        tParam.setName(this.getName());
        tParam.setDataType(this.getDataType());
        tParam.setSource(this.getSource());
        tParam.setTarget(this.getTarget());
        tParam.setSmsName(this.getSmsName());
        tParam.setOrder(this.getOrder());
        tParam.setTargetDataType(this.getTargetDataType());

        List<Param> newParams = tParam.getParam();
        Iterator<Param> itr = this.getParam().iterator();
        while (itr.hasNext())
        {
            Param newParam = itr.next().getCopy();
            newParam.setParent(tParam);
            newParams.add(newParam);
        }

        return tParam;
    }
}
