package com.wellato.adapter.metadata;

import com.wellato.adapter.handler.AsyncHandler;
import com.wellato.adapter.metadata.model.Metadata;
import com.wellato.adapter.model.Context;

import java.util.List;

/**
 * Explores the metadata of an adapter's back end on the connection of a context.
 */
public interface MetadataExplorer {

    /**
     * Lists the pieces of metadata within a piece: the top-level ones when it is null.
     *
     * @param namePattern the names to list (SQL LIKE pattern), or null for all
     */
    void explore(Context context, String namePattern, Metadata parent, AsyncHandler<List<Metadata>> handler);

    /**
     * Reads a piece of metadata with its parts.
     */
    void fetchDetails(Context context, Metadata metadata, AsyncHandler<Metadata> handler);

    MetadataFormatter getMetadataFormatter();
}
