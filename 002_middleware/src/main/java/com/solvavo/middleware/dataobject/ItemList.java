package com.solvavo.middleware.dataobject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An ordered list of the params, records or datasets of an {@link AbstractRecord}.
 *
 * @param <T>
 *            the item type
 */
public class ItemList<T extends Serializable> implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<T> list = new ArrayList<>();

    /**
     * @return the live list
     */
    public ArrayList<T> getList() {
        return list;
    }

    public void setList(final ArrayList<T> list) {
        this.list = list;
    }

    public void add(final T item) {
        list.add(item);
    }

    public void remove(final T item) {
        list.remove(item);
    }

    public int size() {
        return list.size();
    }
}
