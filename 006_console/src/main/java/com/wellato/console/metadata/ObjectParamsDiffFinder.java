/*
 * Diffs the object-level params of a published and a to-be-published object and writes each change
 * into the ObjectDto of the ObjectBean held under the published object's id. Both objects' params
 * are indexed by name, and a missing params section counts as having none. New params and params
 * whose values differ are written with their new value. Published params absent from the new
 * object are written with null. The bean is created when first needed and put back into the diff
 * map after each write.
 */
package com.wellato.console.metadata;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.objservices.metadata.MetadataUtils;
import com.solvavo.middleware.objservices.metadata.ObjectDto;
import com.solvavo.middleware.registry.impl.ApplicationDiffBean;
import com.solvavo.middleware.registry.impl.ObjectBean;
import com.solvavo.middleware.registry.vo.Objectparam;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ObjectParamsDiffFinder {
    
    private ObjectParamsDiffFinder(){
        
    }

    /**
     * Writes new or changed object params, with their new values, into the object's ObjectDto.
     * Params that the new object no longer has are recorded with a null value.
     */
    public static void findDiffForObjectParams(ApplicationDiffBean appDiffBean, AppVersion appVersion, com.solvavo.middleware.registry.vo.Object publishedObject,
            com.solvavo.middleware.registry.vo.Object toBePublishedObject) {
    	
    	Map<String,Objectparam> objectparamsMap = getObjectparamsFromObject(publishedObject);
    	
    	// Defaults to an empty list so a missing params section skips the comparison loop instead
    	// of failing.
    	List<Objectparam> toBePublishedObjectparamsList = new LinkedList<>();
     	if(toBePublishedObject.getObjectParams()!= null) {
     		toBePublishedObjectparamsList = toBePublishedObject.getObjectParams().getObjectParam();
     	}
    	String publishedObjectId = publishedObject.getId(); 
     	if(toBePublishedObjectparamsList.size() > 0) {
	    	for (int i = 0; i < toBePublishedObjectparamsList.size(); i++) {
	    		Objectparam toBePublishedObjectparam = toBePublishedObjectparamsList.get(i);
	            String toBePublishedObjectparamName = toBePublishedObjectparam.getName();
	            if(!objectparamsMap.containsKey(toBePublishedObjectparamName)){
	            	updateObjectparamsInObject(appDiffBean,publishedObjectId,toBePublishedObjectparam);	            	
	            } else if (objectparamsMap.containsKey(toBePublishedObjectparamName)){
	            	String publishObjectparamValue = objectparamsMap.get(toBePublishedObjectparamName).getValue();
	            	// Objects.equals is null-safe and case-sensitive, unlike the case-insensitive
	            	// config-param compare. For example, "Abc" against "abc" is recorded as a
	            	// change, and null against null is not.
	            	if(!Objects.equals(publishObjectparamValue, toBePublishedObjectparam.getValue())) {
	            		updateObjectparamsInObject(appDiffBean,publishedObjectId,toBePublishedObjectparam);
	            	}
	            }
	    	}
     	}
     	if(objectparamsMap.size() > 0) {
    		// Each published param that the new object no longer has is recorded with a null value.
    		Map<String,Objectparam> toBePublishedObjectparamsMap = getObjectparamsFromObject(toBePublishedObject);
    		for(Map.Entry<String,Objectparam> objectparamMapEntry:objectparamsMap.entrySet()) {
    			if(toBePublishedObjectparamsMap.containsKey(objectparamMapEntry.getKey())) {
    				continue;
    			}
    			// A stand-alone param carrying only the name and a null value, so the write below
    			// records the removal.
    			Objectparam objectparam = new Objectparam(); 
    			objectparam.setName(objectparamMapEntry.getKey()); 
    			objectparam.setValue(null); 
    			updateObjectparamsInObject(appDiffBean,publishedObjectId, objectparam);
    		}
    	}         		
    }
     
	/**
	 * Fetches or creates the ObjectBean for the object id, sets this one param on its ObjectDto,
	 * then stores the bean back under that id.
	 */
	private static void updateObjectparamsInObject(ApplicationDiffBean appDiffBean, String publishedObjectId,
			Objectparam toBePublishedObjectparam) { 
		ObjectBean objectBean = appDiffBean.getAppDiffMap().get(publishedObjectId);
		if (objectBean == null) {
			objectBean = new ObjectBean("", publishedObjectId);
		}
		ObjectDto objectDto = objectBean.getObjectDto();
		MetadataUtils.setObjectparamInObjectDto(objectDto, toBePublishedObjectparam.getName(),
				toBePublishedObjectparam.getValue());
		// Sets the DTO back on the bean so the bean holds the updated DTO after the write.
		objectBean.setObjectDto(objectDto);

		appDiffBean.getAppDiffMap().put(publishedObjectId, objectBean);
		
	}

	/**
	 * Keys are param names in list order, a duplicate name keeps the later param, and a missing
	 * params section gives an empty map.
	 */
	private static Map<String,Objectparam> getObjectparamsFromObject(com.solvavo.middleware.registry.vo.Object publishedObject){
		Map<String,Objectparam> objectparamsMap =  new LinkedHashMap<>();
		
		if(publishedObject.getObjectParams() != null) {
			List<Objectparam> objectparamsList = publishedObject.getObjectParams().getObjectParam();
			for (int i = 0; i < objectparamsList.size(); i++) {
				Objectparam objectparam = objectparamsList.get(i);
				objectparamsMap.put(objectparam.getName(), objectparam);
			}
		}
		return objectparamsMap;
	}

}
