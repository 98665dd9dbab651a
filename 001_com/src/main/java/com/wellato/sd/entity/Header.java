/*
 * Represents a named header with a datatype, a passthrough flag and a list of Param children,
 * bound to XML through annotations on the getters. The getters never return null: a missing list
 * becomes an empty list and missing strings become "". getCopy builds a new header whose params
 * are copies re-parented to that new header.
 */
package com.wellato.sd.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class Header extends Extendable implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<Param> param = new ArrayList<Param>();
    private String datatype = "";
    private String name = "";

    private boolean passthrough;

    @XmlElement(name = "param")
    public List<Param> getParam() {
        // Recreates the list if setParam(null) was called, so callers can always add to the
        // returned list.
        if (param == null)
            param = new ArrayList<Param>();
        return param;
    }

    public void setParam(List<Param> param) {
        this.param = param;
    }

    @XmlAttribute(name = "name")
    public String getName() {
        // A name set to null reads back as "". getDatatype does the same.
        return ((name == null) ? "" : name);
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlAttribute(name = "datatype")
    public String getDatatype() {
        return ((datatype == null) ? "" : datatype);
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public void setPassthrough(boolean passthrough) {
        this.passthrough = passthrough;
    }

    @XmlAttribute(name = "passthrough")
    public boolean isPassthrough() {
        return passthrough;
    }

    public Header getCopy() {
        Header header = new Header();
        header.setDatatype(getDatatype());
        header.setName(getName());
        Iterator<Param> itr = getParam().iterator();
        // newParams is the new header's own list, so adding to it fills the copy directly.
        List<Param> newParams = header.getParam();
        while (itr.hasNext()) {
            // Each Param is copied and then pointed at the new header, so the copied children do
            // not refer back to the source header.
            Param newParam = itr.next().getCopy();
            newParam.setParent(header);
            newParams.add(newParam);
        }
        return header;
    }

}
