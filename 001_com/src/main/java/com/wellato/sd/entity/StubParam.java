/*
 * Holds mock service template data for a stub, read and written as the value attribute of its XML
 * element through JAXB; it carries no other state.
 */
package com.wellato.sd.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

public class StubParam implements Serializable {

    private static final long	serialVersionUID	= 1L;

    private String	mockServiceTemplateData;

    @XmlAttribute(name = "value")
    public String getMockServiceTemplateData() {
        return mockServiceTemplateData;
    }

    public void setMockServiceTemplateData(String mockServiceTemplateData) {
        this.mockServiceTemplateData = mockServiceTemplateData;
    }
}
