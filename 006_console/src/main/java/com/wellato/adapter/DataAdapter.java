package com.wellato.adapter;

import com.wellato.adapter.connection.ConnectionProperties;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.handler.AsyncHandler;
import com.wellato.adapter.metadata.MetadataExplorer;
import com.wellato.adapter.model.Context;

import java.util.Map;

/**
 * An adapter to a back-end system. Each call reports its end to its handler; the context carries
 * what the adapter keeps between the calls of one connection, from initialize to destroy.
 */
public interface DataAdapter {

    void initialize(ConnectionProperties connectionProperties, Context context, AsyncHandler<Void> handler);

    void testConnection(AsyncHandler<Void> handler, Context context);

    void login(Map<String, Object> credentials, Context context, AsyncHandler<Void> handler);

    void destroy(Context context, AsyncHandler<Void> handler);

    MetadataExplorer getMetaDataExplorer() throws DataAdapterException;
}
