/*
 * Builds a new FieldDto from two field metadata values. The name comes from the published DTO,
 * while datatype, flags, source datatype and length come from the to-be-published DTO. Both
 * arguments must be FieldDto instances, or the casts throw ClassCastException.
 */
package com.wellato.console.metadata;

import com.solvavo.middleware.objservices.metadata.FieldDto;

public final class FieldsDiffMergeHandler {
    
    private FieldsDiffMergeHandler(){
        
    }
    public static <T> FieldDto mergeFields(T publishedMetadata, T toBePublishedMetadata) {
        FieldDto publishedFieldDto = (FieldDto) publishedMetadata;
        FieldDto toBePublishedFieldDto = (FieldDto) toBePublishedMetadata;
        FieldDto mergedFieldDto = new FieldDto("");
        mergedFieldDto.setName(publishedFieldDto.getName());
        mergedFieldDto.setAuto_generated(toBePublishedFieldDto.isAuto_generated());
        mergedFieldDto.setDatatype(toBePublishedFieldDto.getDatatype());
        mergedFieldDto.setUpdatable(toBePublishedFieldDto.isUpdatable());
        mergedFieldDto.setSource_datatype(toBePublishedFieldDto.getSource_datatype());
        mergedFieldDto.setNullable(toBePublishedFieldDto.isNullable());
        mergedFieldDto.setCreatable(toBePublishedFieldDto.isCreatable());
        mergedFieldDto.setLength(toBePublishedFieldDto.getLength());
        // The updated-params set is seeded from the published DTO and then extended with the newer
        // DTO's names, giving the union of both. For example, {datatype} and {length} give
        // {datatype, length}.
        mergedFieldDto.setUpdatedParamsSet(publishedFieldDto.getUpdatedParamsSet());
        mergedFieldDto.getUpdatedParamsSet().addAll(toBePublishedFieldDto.getUpdatedParamsSet());
        return mergedFieldDto;
    }

}
