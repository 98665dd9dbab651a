/*
 * Callback that records an adapter call's outcome on a MetaExploreAdapterContext and releases its
 * latch so the blocked caller can continue. The context passed in must be a
 * MetaExploreAdapterContext or the cast throws.
 */
package com.wellato.console.metaexploreadapter;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.handler.AsyncHandler;
import com.wellato.adapter.model.Context;

public class MetaExploreAdapterAsyncHandler<T> implements AsyncHandler<T> {
    @Override
    public void onError(DataAdapterException e, Context context) {
        MetaExploreAdapterContext dataAdapterContext = (MetaExploreAdapterContext) context;
        dataAdapterContext.setSuccess(false);
        dataAdapterContext.setDataAdapterException(e);
        // Counting down last ensures the success flag and exception are set before the waiting
        // thread reads them.
        dataAdapterContext.getCountDownLatch().countDown();
    }

    @Override
    public void onSuccess(T t, Context context) {
        MetaExploreAdapterContext dataAdapterContext = (MetaExploreAdapterContext) context;
        dataAdapterContext.setSuccess(true);
        dataAdapterContext.getCountDownLatch().countDown();
    }
}
