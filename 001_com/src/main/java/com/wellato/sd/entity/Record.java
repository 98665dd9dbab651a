/*
 * Holds a group of Param entries. JAXB maps id, src, order and the two order numbers as XML
 * attributes, and the record keeps a link to whatever object encloses it. afterUnmarshal sets that
 * link after XML reading, and getCopy duplicates the record together with copies of its params.
 */
package com.wellato.sd.entity;

import java.util.Iterator;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

public class Record extends GenericInOut {
    private static final long serialVersionUID = 1L;
    private String id = "";
    private Object parent;
    private String source = "";
    private String order = "";
    private  int paramOrder = 0;
    private  int parentOrder = 0;
	public Record() {
        super();
    }
    
    @XmlAttribute
    public String getId() {
        return (id == null) ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }
    
    @XmlTransient
    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }
    
    
    public void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
        this.parent = parent;
    }
    
    /**
     * Copies id, source and order. It then appends a copy of each Param from getParams, in the
     * same order, to the new record's getParams list. Each copy's parent is set to the new record
     * rather than this one. parent, paramOrder and parentOrder keep their defaults in the copy.
     */
    public Record getCopy() {
        Record record = new Record();
        record.setId(this.getId());
        record.setSource(this.getSource());
        record.setOrder(this.getOrder());

        List<Param> newParams = record.getParams();
        Iterator<Param> itr = this.getParams().iterator();
        while(itr.hasNext()) {
            Param newParam = itr.next().getCopy();
            newParam.setParent(record);

            newParams.add(newParam);
        }
        
        return record;
    }

    @XmlAttribute(name="src")
    public String getSource() {
        return (source == null) ? "" : source;
    }

    public void setSource(String source) {
    	this.source = source;
    }
    
    @XmlAttribute(name="order")
    public String getOrder() {
        return (order == null) ? "" : order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    @XmlAttribute(name = "paramOrder")
    public int getParamOrder() {
        return paramOrder;
    }

    public void setParamOrder(int paramOrder) {
        this.paramOrder = paramOrder;
    }

    @XmlAttribute(name = "parentOrder")
    public int getParentOrder() {
        return parentOrder;
    }

    public void setParentOrder(int parentOrder) {
        this.parentOrder = parentOrder;
    }
}
