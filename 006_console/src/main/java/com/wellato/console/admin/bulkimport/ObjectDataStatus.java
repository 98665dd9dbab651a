/*
 * Mutable holder pairing an object name with a record count, set and read through plain accessors
 * with no validation; the count starts at zero.
 */
package com.wellato.console.admin.bulkimport;

public class ObjectDataStatus {

    private String objectName;
    private int   numOfRecords;

    public String getObjectName() {
        return objectName;
    }
    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }
    public int getNumOfRecords() {
        return numOfRecords;
    }
    public void setNumOfRecords(int numOfRecords) {
        this.numOfRecords = numOfRecords;
    }

}
