package com.wellato.adapter.metadata;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.metadata.model.Metadata;

/**
 * Writes an adapter's metadata as JSON and reads it back.
 */
public interface MetadataFormatter {

    String toJSON(Metadata metadata) throws DataAdapterException;

    Metadata fromJSON(String json) throws DataAdapterException;
}
