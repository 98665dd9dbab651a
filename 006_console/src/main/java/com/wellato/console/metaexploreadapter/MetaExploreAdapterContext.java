package com.wellato.console.metaexploreadapter;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.metadata.model.Metadata;
import com.wellato.adapter.model.Context;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The context of one meta explorer operation on an adapter: the latch the caller waits on for the
 * adapter's current call, and how that call ended and what it gave.
 */
public class MetaExploreAdapterContext extends Context {

    private CountDownLatch countDownLatch = new CountDownLatch(1);
    private boolean success;
    private DataAdapterException dataAdapterException;
    private List<Metadata> metadataList;
    private Metadata metadata;

    /**
     * Readies the context for the next call: a new latch, no outcome yet.
     */
    public void reInitializeContext() {
        countDownLatch = new CountDownLatch(1);
        success = false;
        dataAdapterException = null;
    }

    public CountDownLatch getCountDownLatch() {
        return countDownLatch;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public DataAdapterException getDataAdapterException() {
        return dataAdapterException;
    }

    public void setDataAdapterException(DataAdapterException dataAdapterException) {
        this.dataAdapterException = dataAdapterException;
    }

    public List<Metadata> getMetadataList() {
        return metadataList;
    }

    public void setMetadataList(List<Metadata> metadataList) {
        this.metadataList = metadataList;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }
}
