/*
 * Compares the relations of a published object with those of the version about to be published,
 * and records each added or removed relation in an ApplicationDiffBean under the published
 * object's id. It uses the same matching pass as the key diff: published relations are indexed by
 * name, new relations that are not in the index become CREATE, matched ones are removed, and
 * leftovers become DELETE. Each change is stored as an ObjectMetadataBean that carries the action
 * and a RelationshipDto built from the Relation. It goes into the object bean's metadata map,
 * keyed by relation name plus the Relation class name.
 */
package com.wellato.console.metadata;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.objservices.metadata.MetadataUtils;
import com.solvavo.middleware.objservices.metadata.RelationshipDto;
import com.solvavo.middleware.registry.impl.ActionBean;
import com.solvavo.middleware.registry.impl.ApplicationDiffBean;
import com.solvavo.middleware.registry.impl.MetadataKey;
import com.solvavo.middleware.registry.impl.ObjectBean;
import com.solvavo.middleware.registry.impl.ObjectMetadataBean;
import com.solvavo.middleware.registry.vo.Relation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RelationsDiffFinder {
    private RelationsDiffFinder() {
    }

    public static void findDiffForRelations(ApplicationDiffBean appDiffBean, AppVersion appVersion,
            com.solvavo.middleware.registry.vo.Object publishedObject, com.solvavo.middleware.registry.vo.Object toPublishObject) {
        Map<String, Relation> relationsMap = getRelationsFromObject(publishedObject);
        List<Relation> relationsList = toPublishObject.getRelations().getRelation();
        String publishedObjectId = publishedObject.getId();
        for (int i = 0; i < relationsList.size(); i++) {
            Relation relation = relationsList.get(i);
            String relationName = relation.getName();
            // A created relation carries the new object's Relation, so its DTO reflects the
            // version to be published.
            if (!relationsMap.containsKey(relationName)) {
                updateRelationsInObject(appDiffBean, publishedObjectId, relationName, relation, ActionBean.Actions.CREATE
                        .name());
            } else if (relationsMap.containsKey(relationName)) {
                // Removing a matched name leaves only relations that the new version dropped.
                relationsMap.remove(relation.getName());
            }
        }
        if (relationsMap != null && !relationsMap.isEmpty()) {
            for (Map.Entry<String, Relation> entry : relationsMap.entrySet()) {
                // A deleted relation carries the published Relation taken from the map value,
                // since the new object has none.
                updateRelationsInObject(appDiffBean, publishedObjectId, entry.getKey(), entry.getValue(),
                        ActionBean.Actions.DELETE.name());
            }
        }
    }

    private static void updateRelationsInObject(ApplicationDiffBean appDiffBean, String publishedObjectId, String relationName,
            Relation relation, String action) {
        ObjectBean objectBean = (ObjectBean) appDiffBean.getAppDiffMap().get(publishedObjectId);
        // The action string travels inside the metadata bean rather than as a separate list.
        ObjectMetadataBean<RelationshipDto> relationMetadata = new ObjectMetadataBean<>(action);
        RelationshipDto relationshipDto = MetadataUtils.getChildRelationshipDtoFromRelation(relation);
        relationMetadata.setMetadata(relationshipDto);
        if (objectBean == null) {
            objectBean = new ObjectBean("", publishedObjectId);
        }
        // Keyed by name and type string; a second change for the same relation name on the same
        // object replaces the first.
        objectBean.getObjectMetadataMap().put(
                new MetadataKey(relationName, "com.solvavo.middleware.registry.vo.Relation"), relationMetadata);
        // Storing the bean back keeps a newly created bean for later calls with the same id.
        appDiffBean.getAppDiffMap().put(publishedObjectId, objectBean);
    }

    /**
     * Name-to-relation map; with duplicate names, the last relation in list order is kept.
     */
    private static Map<String, Relation> getRelationsFromObject(com.solvavo.middleware.registry.vo.Object publishedObject) {
        Map<String, Relation> relationsMap = new HashMap<>();
        List<Relation> relationsList = publishedObject.getRelations().getRelation();
        for (int i = 0; i < relationsList.size(); i++) {
            Relation relation = relationsList.get(i);
            relationsMap.put(relation.getName(), relation);
        }
        return relationsMap;
    }
}
