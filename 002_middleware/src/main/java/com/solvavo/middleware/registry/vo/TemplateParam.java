package com.solvavo.middleware.registry.vo;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A param whose value is a template over the params it holds ("template-param").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TemplateParam extends Param {

    private static final long serialVersionUID = 1L;

    @XmlElement(name = "param")
    private ArrayList<Param> param = new ArrayList<>();

    public ArrayList<Param> getParam() {
        return param;
    }

    public void setParam(final ArrayList<Param> param) {
        this.param = param;
    }
}
