package com.wellato.adapter.handler;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.model.Context;

/**
 * Told how a data adapter call ended, with the context of the call.
 *
 * @param <T> the type of the call's result
 */
public interface AsyncHandler<T> {

    void onSuccess(T result, Context context);

    void onError(DataAdapterException e, Context context);
}
