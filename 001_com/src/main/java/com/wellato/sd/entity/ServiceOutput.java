/*
 * Holds the output side of a service as a GenericInOut plus a passthrough flag exposed as an XML
 * attribute. getCopy follows the same steps as the input side but has no stub param: it makes a
 * new instance, sets the flag, then appends per-element copies of params, datasets, typed params,
 * template params, headers and properties in that order.
 */
package com.wellato.sd.entity;

import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;

public class ServiceOutput extends GenericInOut
{
    private static final long   serialVersionUID = 1L;

    /**
     * False unless set, and carried into copies by getCopy.
     */
    private boolean passthrough;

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


    public ServiceOutput getCopy()
    {
        ServiceOutput sOutput = new ServiceOutput();
        sOutput.setPassthrough(this.passthrough);

        // Each copy of the first four kinds is re-parented to sOutput after its own getCopy, so
        // parent links inside the copied tree point at the new output.
        List<Param> newParams = sOutput.getParams();
        Iterator<Param> itr = this.getParams().iterator();
        while (itr.hasNext())
        {
            Param newParam = itr.next().getCopy();
            newParam.setParent(sOutput);
            newParams.add(newParam);
        }

        List<Dataset> newDatasets = sOutput.getDatasets();
        Iterator<Dataset> itr1 = this.getDatasets().iterator();
        while (itr1.hasNext())
        {
            Dataset newDataset = itr1.next().getCopy();
            newDataset.setParent(sOutput);
            newDatasets.add(newDataset);
        }

        List<ServiceType> newTypedParams = sOutput.getTypedParams();
        Iterator<ServiceType> itr2 = this.getTypedParams().iterator();
        while (itr2.hasNext())
        {
            ServiceType newTypedParam = itr2.next().getCopy();
            newTypedParam.setParent(sOutput);
            newTypedParams.add(newTypedParam);
        }

        List<TemplateParam> newTParams = sOutput.getTparams();
        Iterator<TemplateParam> itr3 = this.getTparams().iterator();
        while (itr3.hasNext())
        {
            TemplateParam newTParam = itr3.next().getCopy();
            newTParam.setParent(sOutput);
            newTParams.add(newTParam);
        }

        // Headers and properties are copied without a setParent call.
        List<Header> newHeaders = sOutput.getHeaders();
        Iterator<Header> itr4 = this.getHeaders().iterator();
        while (itr4.hasNext())
        {
            Header newHeader = itr4.next().getCopy();
            newHeaders.add(newHeader);
        }

        List<Property> newProperties = sOutput.getProperties();
        Iterator<Property> itr5 = this.getProperties().iterator();
        while (itr5.hasNext())
        {
            Property newProperty = itr5.next().getCopy();
            newProperties.add(newProperty);
        }
        return sOutput;
    }
}
