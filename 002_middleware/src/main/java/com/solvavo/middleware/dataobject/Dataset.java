package com.solvavo.middleware.dataobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named list of records, like the rows of a table.
 */
public class Dataset implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final ArrayList<Record> records = new ArrayList<>();

    public Dataset(final String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void addRecord(final Record record) {
        records.add(record);
    }

    /**
     * @return a copy of the record list
     */
    public List<Record> getAllRecords() {
        return new ArrayList<>(records);
    }
}
