/*
 * Applies a to-be-published field's datatype and params to a FieldDto and reports whether anything
 * changed, adding each changed name to the DTO's updated-params set. A param whose name
 * FieldParamEnum does not recognise is skipped. Each recognised one is handed to its enum
 * constant's setFieldDtoValue, which writes the value and decides whether it counts as a change.
 */
package com.wellato.console.metadata;

import com.solvavo.middleware.appservices.common.constants.FieldParamEnum;
import com.solvavo.middleware.objservices.metadata.FieldDto;
import com.solvavo.middleware.registry.vo.Field;
import com.solvavo.middleware.registry.vo.Fieldparam;

public final class FieldParamDiffFinder {
    
    private FieldParamDiffFinder(){
        
    }
    /**
     * Copies the new field's datatype and recognised params onto fieldDto, adding each changed
     * param name to its updated-params set. Returns true when the datatype or a param changed.
     */
    public static boolean updateFieldParamsInField(Field publishedField, Field toBePublishedField,
            FieldDto fieldDto) {
        boolean hasFieldParamUpdatedInField = false;

        // The datatype compare ignores case, so "String" against "string" is not an update.
        if (!(fieldDto.getDatatype().equalsIgnoreCase(toBePublishedField.getDatatype()))) {
            fieldDto.setDatatype(toBePublishedField.getDatatype());
            fieldDto.getUpdatedParamsSet().add(FieldParamEnum.datatype.name());
            hasFieldParamUpdatedInField = true;
        }

        for (Fieldparam fieldParam : toBePublishedField.getFieldParam()) {
            FieldParamEnum fieldParamEnum = FieldParamEnum.getFieldParamByValue(fieldParam.getName());
            if (fieldParamEnum != null) {
                // With |= the flag stays true once any param changes, while later params are still
                // applied to the DTO.
                hasFieldParamUpdatedInField |= updateField(fieldParamEnum, fieldDto, fieldParam.getValue());
            }

        }

        return hasFieldParamUpdatedInField;

    }

    /**
     * The enum constant's own verdict is returned, and on a change the constant's name, not the
     * raw param name, goes into the set.
     */
    private static boolean updateField(FieldParamEnum fieldParam, FieldDto fieldDto, String fieldValue) {
        boolean hasFieldParamUpdatedInField = fieldParam.setFieldDtoValue(fieldDto, fieldValue);
        if (hasFieldParamUpdatedInField) {
            fieldDto.getUpdatedParamsSet().add(fieldParam.name());
        }
        return hasFieldParamUpdatedInField;

    }

}
