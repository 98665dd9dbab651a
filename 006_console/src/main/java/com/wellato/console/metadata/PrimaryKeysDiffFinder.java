/*
 * Compares the primary key fields of a published object with those of the version about to be
 * published, and records the differences in an ApplicationDiffBean keyed by the published object's
 * id. findDiffForPrimaryKeys first indexes the published key fields by name. It then walks the new
 * key fields: a name missing from the index is recorded as a creation, and a name found is removed
 * from the index. Whatever remains afterwards was dropped and is recorded as a deletion. Each
 * record goes through updateKeyfieldsInObject, which appends the key name to either the key list
 * or the delete-keys list of the object's ObjectDto.
 */
package com.wellato.console.metadata;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.objservices.metadata.DeleteKeys;
import com.solvavo.middleware.objservices.metadata.ObjectDto;
import com.solvavo.middleware.registry.impl.ActionBean;
import com.solvavo.middleware.registry.impl.ApplicationDiffBean;
import com.solvavo.middleware.registry.impl.ObjectBean;
import com.solvavo.middleware.registry.vo.Keyfield;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PrimaryKeysDiffFinder {
    private PrimaryKeysDiffFinder() {
    }

    public static void findDiffForPrimaryKeys(ApplicationDiffBean appDiffBean, AppVersion appVersion,
            com.solvavo.middleware.registry.vo.Object publishedObject, com.solvavo.middleware.registry.vo.Object toPublishObject) {
        // Name-keyed index of the published keys; if two published fields share a name, the later
        // one wins and only one deletion can come from that name.
        Map<String, Keyfield> keyfieldsMap = getKeyFieldsFromObject(publishedObject);
        List<Keyfield> keyfieldsList = toPublishObject.getKey().getKeyField();
        String publishedObjectId = publishedObject.getId();
        for (int i = 0; i < keyfieldsList.size(); i++) {
            Keyfield keyfield = keyfieldsList.get(i);
            String keyName = keyfield.getName();
            // Example: published keys {id, code} and new keys {id, name}. "name" is recorded as
            // CREATE, "id" is removed from the index, and "code" is left over to be recorded as
            // DELETE below.
            if (!keyfieldsMap.containsKey(keyName)) {
                updateKeyfieldsInObject(appDiffBean, publishedObjectId, keyName, ActionBean.Actions.CREATE
                        .name());
            } else if (keyfieldsMap.containsKey(keyName)) {
                // Removing a matched name is what leaves only dropped keys in the map once the
                // loop ends.
                keyfieldsMap.remove(keyfield.getName());
            }
        }
        // Every unmatched published key becomes a DELETE; HashMap iteration order is unspecified,
        // so the order of appended delete names is not fixed.
        if (keyfieldsMap != null && !keyfieldsMap.isEmpty()) {
            for (Map.Entry<String, Keyfield> entry : keyfieldsMap.entrySet()) {
                updateKeyfieldsInObject(appDiffBean, publishedObjectId, entry.getKey(), ActionBean.Actions.DELETE
                        .name());
            }
        }
    }

    private static void updateKeyfieldsInObject(ApplicationDiffBean appDiffBean, String publishedObjectId, String keyName,
            String action) {
        // The cast requires that any entry already stored under this id is an ObjectBean.
        ObjectBean objectBean = (ObjectBean) appDiffBean.getAppDiffMap().get(publishedObjectId);
        if (objectBean == null) {
            // First change for this object: a fresh bean is made and stored at the end, so later
            // calls for the same id add to the same bean.
            objectBean = new ObjectBean("", publishedObjectId);
        }
        ObjectDto objectDto = objectBean.getObjectDto();
        List<String> primaryKeys = null;
        // The action string is matched by name; any other value leaves the DTO unchanged, but the
        // bean is still stored.
        if (ActionBean.Actions.CREATE.nameEquals(action)) {
            primaryKeys = objectDto.getKey();
            primaryKeys = updatePrimaryKeysList(keyName, primaryKeys);
            objectDto.setKey(primaryKeys);
        } else if (ActionBean.Actions.DELETE.nameEquals(action)) {
            // A missing DeleteKeys is created here and attached to the DTO below.
            DeleteKeys deleteKeys = objectDto.getDelete_keys();
            if (deleteKeys == null) {
                deleteKeys = new DeleteKeys();
            }
            primaryKeys = deleteKeys.getPrimaryKeys();
            primaryKeys = updatePrimaryKeysList(keyName, primaryKeys);
            objectDto.setDelete_keys(deleteKeys);
        }
        objectBean.setObjectDto(objectDto);
        appDiffBean.getAppDiffMap().put(publishedObjectId, objectBean);
    }

    /**
     * Appends in place to a non-null list and returns that same list; null gets a new ArrayList.
     * Duplicate names are not filtered out.
     */
    private static List<String> updatePrimaryKeysList(String keyName, List<String> primaryKeys) {
        if (primaryKeys == null) {
            primaryKeys = new ArrayList<String>();
        }
        primaryKeys.add(keyName);
        return primaryKeys;
    }

    /**
     * Builds the name-to-field map that findDiffForPrimaryKeys consumes and shrinks.
     */
    private static Map<String, Keyfield> getKeyFieldsFromObject(com.solvavo.middleware.registry.vo.Object publishedObject) {
        Map<String, Keyfield> keyfieldsMap = new HashMap<>();
        List<Keyfield> keyfieldsList = publishedObject.getKey().getKeyField();
        for (int i = 0; i < keyfieldsList.size(); i++) {
            Keyfield field = keyfieldsList.get(i);
            keyfieldsMap.put(field.getName(), field);
        }
        return keyfieldsMap;
    }
}
