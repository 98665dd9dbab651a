/*
 * Contract for a service with an id and a parent object that belongs to a typed service root.
 */
package com.wellato.sd.entity;

public interface IService {


    String getId();

    void setId(String id);



    Object getParent();

    void setParent(Object parent);

    IServiceRoot<? extends IService> getRoot();

}
