/*
 * Lists the storage service kinds, using lowercase constant names.
 */
package com.wellato.sd.entity;

public enum StorageServiceType {

    datatable,
    excel,
    workflow;
}
