/*
 * Diffs the fields of one object pair and records per-field ObjectMetadataBean entries in the
 * ObjectBean stored under the published object's id. Published fields are indexed by name. Each
 * new field is either marked CREATE, when its name is absent, or compared with its published
 * counterpart. Published names left over after that loop are marked DELETE. Entries are keyed by a
 * MetadataKey of field name and Field's class name. The ObjectBean is created on first use and
 * stored only when an entry ends up with a non-empty action.
 */
package com.wellato.console.metadata;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.objservices.metadata.FieldDto;
import com.solvavo.middleware.objservices.metadata.MetadataUtils;
import com.solvavo.middleware.registry.impl.ActionBean;
import com.solvavo.middleware.registry.impl.ApplicationDiffBean;
import com.solvavo.middleware.registry.impl.MetadataKey;
import com.solvavo.middleware.registry.impl.ObjectBean;
import com.solvavo.middleware.registry.impl.ObjectMetadataBean;
import com.solvavo.middleware.registry.vo.Field;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class FieldsDiffFinder {

    private FieldsDiffFinder() {

    }

    public static void findDiffForFields(ApplicationDiffBean appDiffBean, AppVersion appVersion,
            com.solvavo.middleware.registry.vo.Object publishedObject,
            com.solvavo.middleware.registry.vo.Object toBePublishedObject) {

        // Each matched name is removed from this map below, so whatever remains after the loop is
        // the set of deleted fields.
        Map<String, Field> fieldsMap = getFieldsFromObject(publishedObject);

        List<Field> toBePublishedfieldsList = toBePublishedObject.getFields().getField();

        String publishedObjectId = publishedObject.getId();

        for (int i = 0; i < toBePublishedfieldsList.size(); i++) {
            Field toBePublishedField = toBePublishedfieldsList.get(i);
            String toBePublishedfieldName = toBePublishedField.getName();
            if (!fieldsMap.containsKey(toBePublishedfieldName)) {
                // A name not in the published object is a new field: there is no published field,
                // and the action is CREATE.
                updateFieldsInObject(appDiffBean, publishedObjectId, null, toBePublishedField,
                        ActionBean.Actions.CREATE.name());
            } else if (fieldsMap.containsKey(toBePublishedfieldName)) {
                // An empty action tells updateFieldsInObject to compare the two fields rather than
                // record a create or delete.
                updateFieldsInObject(appDiffBean, publishedObjectId, fieldsMap.get(toBePublishedfieldName),
                        toBePublishedField, "");
                fieldsMap.remove(toBePublishedField.getName());
            }
        }

        // Remaining entries are published fields the new object no longer has, and each is
        // recorded with DELETE and no new field.
        if (fieldsMap != null && !fieldsMap.isEmpty()) {
            for (Map.Entry<String, Field> entry : fieldsMap.entrySet()) {
                updateFieldsInObject(appDiffBean, publishedObjectId, entry.getValue(), null,
                        ActionBean.Actions.DELETE.name());
            }
        }

    }

    private static void updateFieldsInObject(ApplicationDiffBean appDiffBean, String publishedObjectId,
            Field publishedField, Field toBePublishedField, String action) {    	
    	// In compare mode the key name comes from the published field. It matches the new field's
    	// name because the two were paired by that name.
    	Field field=publishedField;
        ObjectBean objectBean = appDiffBean.getAppDiffMap().get(publishedObjectId);
        ObjectMetadataBean<FieldDto> fieldMetadata = null;
        FieldDto fieldDto=null;
        // CREATE or DELETE builds a fresh DTO from whichever field exists: the new field for
        // CREATE, the published field for DELETE.
        if (StringUtils.isNotEmpty(action)){
        	fieldMetadata = new ObjectMetadataBean(action);
        	field=(publishedField != null ? publishedField : toBePublishedField);
        	fieldDto=MetadataUtils.getFieldDtoFromField(field,null);        	
        }else {
        	if(objectBean != null ) {
        		// Reuses any entry already stored for this field, so a second diff for the same
        		// field updates that DTO and keeps its action.
        		fieldMetadata = (ObjectMetadataBean)objectBean.getObjectMetadataMap().get(new MetadataKey(field.getName(),com.solvavo.middleware.registry.vo.Field.class.getName()));
        	}
        	if(fieldMetadata == null) {
        		fieldMetadata = new ObjectMetadataBean(action);
        		// With no earlier entry, the DTO starts as a copy of the published field, so the
        		// param update below compares new values against published ones.
        		fieldDto=MetadataUtils.getFieldDtoFromField(publishedField,null);
        	} else {
        		fieldDto=fieldMetadata.getMetadata();        		
            }        	        	
        	boolean hasFieldParamsUpdated = FieldParamDiffFinder.updateFieldParamsInField(publishedField,
                    toBePublishedField, fieldDto);
            if (hasFieldParamsUpdated) {
                // A change to the datatype or a param marks UPDATE. Otherwise a newly created
                // entry keeps its empty action.
                fieldMetadata.setAction(ActionBean.Actions.UPDATE.name());
            }        	
        }
        // A field whose datatype and params are all unchanged keeps an empty action and is never
        // stored. For example, an identical field leaves appDiffBean untouched and creates no
        // ObjectBean.
        if(!StringUtils.isEmpty(fieldMetadata.getAction())){
        	fieldMetadata.setMetadata(fieldDto);
            if (objectBean == null) {
                objectBean = new ObjectBean("", publishedObjectId);
            }
            // The bean is put back into the diff map so that a newly created ObjectBean becomes
            // visible to later calls.
            objectBean.getObjectMetadataMap().put(new MetadataKey(field.getName(),com.solvavo.middleware.registry.vo.Field.class.getName()),fieldMetadata);
            appDiffBean.getAppDiffMap().put(publishedObjectId, objectBean);
        }      
    }

    /**
     * Keys are field names in list order; if two fields share a name, the later one wins.
     */
    private static Map<String, Field> getFieldsFromObject(com.solvavo.middleware.registry.vo.Object publishedObject) {
        Map<String, Field> fieldsMap = new LinkedHashMap<>();

        List<Field> fieldsList = publishedObject.getFields().getField();
        for (int i = 0; i < fieldsList.size(); i++) {
            Field field = fieldsList.get(i);
            fieldsMap.put(field.getName(), field);
        }
        return fieldsMap;

    }
}
