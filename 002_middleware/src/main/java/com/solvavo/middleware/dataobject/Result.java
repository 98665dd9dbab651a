package com.solvavo.middleware.dataobject;

import com.wellato.mobilefabric.fendenor.Logger;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The result of a service call, holding params, records and datasets.
 */
public class Result extends AbstractRecord implements Serializable {
    /**
     * The serial version ID of class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The logger.
     */
    private static final Logger LOGGER = Logger.getLogger(Result.class);

    /**
     * Set the opstatus.
     *
     * @param opstatus
     *            operation status
     */
    public void addOpstatusParam(final int opstatus) {
        // The int is stored as its decimal text, so 0 becomes "0", through the String overload.
        addOpstatusParam(String.valueOf(opstatus));
    }

    /**
     * Set the opstatus.
     *
     * @param opstatus
     *            operation status
     */
    public void addOpstatusParam(final String opstatus) {
        // getOpstatusParamValue reads the same "opstatus" key, so the two names must change
        // together.
        addIntParam("opstatus", opstatus);
    }

    /**
     * Set the HTTP status code.
     *
     * @param httpStatusCode
     *            HTTP status code
     */
    public void addHttpStatusCodeParam(final int httpStatusCode) {
        addHttpStatusCodeParam(String.valueOf(httpStatusCode));
    }

    /**
     * Set the HTTP status code.
     *
     * @param httpStatusCode
     *            HTTP status code
     */
    public void addHttpStatusCodeParam(final String httpStatusCode) {
        addIntParam("httpStatusCode", httpStatusCode);
    }

    /**
     * Set the error message.
     *
     * @param errmsg
     *            error message
     */
    public void addErrMsgParam(final String errmsg) {
        addStringParam("errmsg", errmsg);
    }

    /**
     * Get the value for opstatus param.
     *
     * @return the value for opstatus param
     */
    public String getOpstatusParamValue() {
        return getParamValueByName("opstatus");
    }

    /**
     * Get the value for http status code param.
     *
     * @return the value for http status code param
     */
    public String getHttpStatusCodeParamValue() {
        return getParamValueByName("httpStatusCode");
    }

    /**
     * Get the value for error message param.
     *
     * @return the value for error message param
     */
    public String getErrMsgParamValue() {
        return getParamValueByName("errmsg");
    }

    /**
     * Appends the given JSON into result object.
     * 
     * @param resultJson
     *            data in JSON format
     */
    public void appendJson(final String resultJson) {
        // The JSON is converted into a separate Result before anything is merged. Invalid or
        // non-object JSON therefore leaves this result unchanged and is only logged as a warning.
        try {
            appendResult(JSONToResult.convert(resultJson));
        } catch (final Exception e) {
            LOGGER.W().warnLog(Logger.T, "Error occurred while converting JSON to result.", e);
        }
    }

    /**
     * Merge given result with {@code this} instance.
     * 
     * @param result
     *            the result object to merge
     */
    public void appendResult(final Result result) {
        // The argument must not be null. Its params, records and datasets are added to this result
        // in that order.
        addAllParams(result.getAllParams());
        addAllRecords(result.getAllRecords());
        addAllDatasets(result.getAllDatasets());
    }

    /**
     * Get all the parameters in the result.
     *
     * @return the param list
     * @deprecated
     */
    @Deprecated
    public ArrayList<Param> getParamList() {
        return lmParam.getList();
    }

    /**
     * Set all the parameters for the result.
     *
     * @param params
     *            the new param list
     * @deprecated
     */
    @Deprecated
    public void setParamList(final ArrayList<Param> params) {
        lmParam.setList(params);
    }

    /**
     * Set the given parameter in result.
     *
     * @param param
     *            the new param
     * @deprecated
     */
    @Deprecated
    public void setParam(final Param param) {
        // Despite its name, this adds the param through addParam.
        addParam(param);
    }

    /**
     * Gets all the datasets in the result.
     *
     * @return the data sets
     * @deprecated
     */
    @Deprecated
    public ArrayList<Dataset> getDataSets() {
        return lmDataset.getList();
    }

    /**
     * Sets all the datasets for the result.
     *
     * @param datasets
     *            the data sets
     * @deprecated
     */
    @Deprecated
    public void setDataSets(final ArrayList<Dataset> datasets) {
        lmDataset.setList(datasets);
    }

    /**
     * Sets the dataset in result.
     *
     * @param dataset
     *            the new data set
     * @deprecated
     */
    @Deprecated
    public void setDataSet(final Dataset dataset) {
        // Despite its name, this adds the dataset through addDataset.
        addDataset(dataset);
    }

    /**
     * Remove the given parameter from result.
     *
     * @param param
     *            the param object to remove
     */
    public void removeParam(final Param param) {
        lmParam.remove(param);
    }

    /**
     * Find the param with given name.
     *
     * @param name
     *            the name of param to find
     * @return the param
     * @deprecated
     */
    @Deprecated
    public Param findParam(final String name) {
        return getParamByName(name);
    }

    /**
     * Gets a dataset from the top level of the result.
     *
     * @param id
     *            the id of dataset to get
     * @return the dataset
     * @deprecated
     */
    @Deprecated
    public Dataset findDataset(final String id) {
        return getDatasetById(id);
    }

    /**
     * Get all the records in the result.
     *
     * @return all the records
     * @deprecated
     */
    @Deprecated
    public ArrayList<Record> getRecords() {
        return lmRecord.getList();
    }

    /**
     * Set all the records of the result.
     *
     * @param records
     *            the new records
     * @deprecated
     */
    @Deprecated
    public void setRecords(final ArrayList<Record> records) {
        lmRecord.setList(records);
    }

    /**
     * Add record to result object.
     * 
     * @param record
     *            the record to set
     * @deprecated
     */
    @Deprecated
    public void setRecord(final Record record) {
        // Despite its name, this adds the record through addRecord.
        addRecord(record);
    }

    /**
     * Gets a copy of result object.
     * 
     * @return the copy of result object
     */
    public Result getCopy() {
        final var clonedResult = new Result();
        copyTo(clonedResult);
        return clonedResult;
    }

    @Override
    public String toString() {
        // Only counts are printed, so logging a Result never writes param values such as errmsg or
        // tokens.
        return new StringBuilder("Result [params count=").append(lmParam.size())
                .append(", datasets count=").append(lmDataset.size()).append(", records count=")
                .append(lmRecord.size()).append(']').toString();
    }
}
