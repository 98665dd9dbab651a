package com.solvavo.middleware.dataobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the params, records and datasets of a result or record, each in the order added.
 */
public abstract class AbstractRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    protected ItemList<Param> lmParam = new ItemList<>();
    protected ItemList<Record> lmRecord = new ItemList<>();
    protected ItemList<Dataset> lmDataset = new ItemList<>();

    public void addParam(final Param param) {
        lmParam.add(param);
    }

    public void addRecord(final Record record) {
        lmRecord.add(record);
    }

    public void addDataset(final Dataset dataset) {
        lmDataset.add(dataset);
    }

    public void addIntParam(final String name, final String value) {
        addParam(new Param(name, value, "int"));
    }

    public void addStringParam(final String name, final String value) {
        addParam(new Param(name, value, "string"));
    }

    /**
     * @return the first param with the name, or null
     */
    public Param getParamByName(final String name) {
        for (final Param param : lmParam.getList()) {
            if (name.equals(param.getName())) {
                return param;
            }
        }
        return null;
    }

    /**
     * @return the value of the first param with the name, or null if there is no such param
     */
    public String getParamValueByName(final String name) {
        final Param param = getParamByName(name);
        return param == null ? null : param.getValue();
    }

    /**
     * @return the first dataset with the id, or null
     */
    public Dataset getDatasetById(final String id) {
        for (final Dataset dataset : lmDataset.getList()) {
            if (id.equals(dataset.getId())) {
                return dataset;
            }
        }
        return null;
    }

    /**
     * @return a copy of the param list
     */
    public List<Param> getAllParams() {
        return new ArrayList<>(lmParam.getList());
    }

    /**
     * @return a copy of the record list
     */
    public List<Record> getAllRecords() {
        return new ArrayList<>(lmRecord.getList());
    }

    /**
     * @return a copy of the dataset list
     */
    public List<Dataset> getAllDatasets() {
        return new ArrayList<>(lmDataset.getList());
    }

    public void addAllParams(final List<Param> params) {
        lmParam.getList().addAll(params);
    }

    public void addAllRecords(final List<Record> records) {
        lmRecord.getList().addAll(records);
    }

    public void addAllDatasets(final List<Dataset> datasets) {
        lmDataset.getList().addAll(datasets);
    }

    /**
     * Adds this object's params, records and datasets to the target. The items themselves are
     * shared, not cloned.
     */
    public void copyTo(final AbstractRecord target) {
        target.addAllParams(getAllParams());
        target.addAllRecords(getAllRecords());
        target.addAllDatasets(getAllDatasets());
    }
}
