package com.wellato.skyrest.adapter;

import com.wellato.adapter.DataAdapter;
import com.wellato.adapter.connection.ConnectionProperties;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.handler.AsyncHandler;
import com.wellato.adapter.metadata.MetadataExplorer;
import com.wellato.adapter.model.Context;

import java.util.Map;

/**
 * Stands in for the Sky REST data adapter (the adapter and the Sky back end are not to be had
 * here): it reaches no back end, so every call ends in an error that says so.
 */
public class SkyDataAdapter implements DataAdapter {

    private static DataAdapterException unavailable() {
        return new DataAdapterException("The Sky back end is not available here");
    }

    @Override
    public void initialize(final ConnectionProperties connectionProperties, final Context context,
            final AsyncHandler<Void> handler) {
        handler.onError(unavailable(), context);
    }

    @Override
    public void testConnection(final AsyncHandler<Void> handler, final Context context) {
        handler.onError(unavailable(), context);
    }

    @Override
    public void login(final Map<String, Object> credentials, final Context context, final AsyncHandler<Void> handler) {
        handler.onError(unavailable(), context);
    }

    @Override
    public void destroy(final Context context, final AsyncHandler<Void> handler) {
        handler.onSuccess(null, context);
    }

    @Override
    public MetadataExplorer getMetaDataExplorer() throws DataAdapterException {
        throw unavailable();
    }
}
