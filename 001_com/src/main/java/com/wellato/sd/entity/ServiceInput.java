/*
 * Holds the input side of a service as a GenericInOut plus a passthrough flag and an optional stub
 * param, both read and written as XML through JAXB annotations on the getters. getCopy builds a
 * fresh instance, sets those two fields on it, then walks the six inherited lists in a fixed order
 * and appends a copy of each element to the matching list of the new instance.
 */
package com.wellato.sd.entity;

import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Input side of a service. getCopy rebuilds every child list so that no list element is shared
 * with the source; the stub param is carried over by reference.
 */
public class ServiceInput  extends GenericInOut
{

    private static final long   serialVersionUID = 1L;

    /**
     * Written as the passthrough attribute through isPassthrough; false unless set.
     */
    private boolean passthrough;

    /**
     * Written as the stub-param element; getCopy hands the same reference to the copy, so a change
     * to its template data shows through both objects.
     */
    private StubParam stubParam;

    /* VERY IMPORTANT: We have to add all new variable to getCopy as well */
    public void setPassthrough(boolean passThrough)
    {
        this.passthrough = passThrough;
    }

    @XmlAttribute(name = "passthrough")
    public boolean isPassthrough()
    {
        return passthrough;
    }

    public ServiceInput getCopy()
    {
        ServiceInput sInput = new ServiceInput();
        sInput.setPassthrough(this.passthrough);
        sInput.setStubParam(this.stubParam);

        // Copies go into the list the new instance's getter returns, and each is re-parented to
        // sInput so that walking up from a copied child reaches the copy, not this object.
        List<Param> newParams = sInput.getParams();
        Iterator<Param> itr = this.getParams().iterator();
        while (itr.hasNext())
        {
            Param newParam = itr.next().getCopy();
            newParam.setParent(sInput);
            newParams.add(newParam);
        }

        List<Dataset> newDatasets = sInput.getDatasets();
        Iterator<Dataset> itr1 = this.getDatasets().iterator();
        while (itr1.hasNext())
        {
            Dataset newDataset = itr1.next().getCopy();
            newDataset.setParent(sInput);
            newDatasets.add(newDataset);
        }

        List<ServiceType> newTypedParams = sInput.getTypedParams();
        Iterator<ServiceType> itr2 = this.getTypedParams().iterator();
        while (itr2.hasNext())
        {
            ServiceType newTypedParam = itr2.next().getCopy();
            newTypedParam.setParent(sInput);
            newTypedParams.add(newTypedParam);
        }

        List<TemplateParam> newTParams = sInput.getTparams();
        Iterator<TemplateParam> itr3 = this.getTparams().iterator();
        while (itr3.hasNext())
        {
            TemplateParam newTParam = itr3.next().getCopy();
            newTParam.setParent(sInput);
            newTParams.add(newTParam);
        }

        // Header and property copies get no setParent call, unlike the four lists above.
        List<Header> newHeaders = sInput.getHeaders();
        Iterator<Header> itr4 = this.getHeaders().iterator();
        while (itr4.hasNext())
        {
            Header newHeader = itr4.next().getCopy();
            newHeaders.add(newHeader);
        }

        List<Property> newProperties = sInput.getProperties();
        Iterator<Property> itr5 = this.getProperties().iterator();
        while (itr5.hasNext())
        {
            Property newProperty = itr5.next().getCopy();
            newProperties.add(newProperty);
        }
        return sInput;
    }

    @XmlElement(name = "stub-param")
    public StubParam getStubParam() {
        return stubParam;
    }

    public void setStubParam(StubParam stubParam) {
        this.stubParam = stubParam;
    }
}
