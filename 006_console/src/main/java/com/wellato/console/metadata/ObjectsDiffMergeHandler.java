/*
 * Merges two object-level diffs for the same object id, a previously published ObjectBean and one
 * from a user request, into one ObjectBean, or into nothing when the two cancel out.
 * mergeObjectDiff picks the merged action from both actions, then merges object parameters,
 * primary keys and per-field or per-relation metadata entries into the merged bean's DTO and
 * metadata map. Metadata entries present on both sides are merged by the Field and Relation merge
 * handlers; for a created object the request's entries are instead folded straight into the DTO's
 * field and relationship lists. The request's metadata map can be changed by the merge.
 */
package com.wellato.console.metadata;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.objservices.metadata.DeleteKeys;
import com.solvavo.middleware.objservices.metadata.FieldDto;
import com.solvavo.middleware.objservices.metadata.MetadataUtils;
import com.solvavo.middleware.objservices.metadata.ObjectDto;
import com.solvavo.middleware.objservices.metadata.RelationshipDto;
import com.solvavo.middleware.registry.impl.ActionBean;
import com.solvavo.middleware.registry.impl.MetadataKey;
import com.solvavo.middleware.registry.impl.ObjectBean;
import com.solvavo.middleware.registry.impl.ObjectMetadataBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public final class ObjectsDiffMergeHandler
{
    /**
     * Three cases, checked in order: a DELETE request, a published CREATE, and everything else as
     * an update. A published CREATE met by a DELETE request returns null, so the caller gets no
     * bean for an object created and deleted between publishes; a DELETE request over any other
     * action gives a DELETE bean with no merged parameters, keys or metadata.
     */
    public static ObjectBean mergeObjectDiff(ObjectBean publishedObjectBean, ObjectBean objectBeanFromUserRequest,
            AppVersion appVersion)
    {
        String objectId = publishedObjectBean.getObjectId();
        ObjectBean mergedObjectBean = new ObjectBean(objectId);

        ObjectDto mergedObjectDto = mergedObjectBean.getObjectDto();
        ObjectDto publishedObjectBeanObjectDto = publishedObjectBean.getObjectDto();
        ObjectDto toBePublishedObjectBeanObjectDto = objectBeanFromUserRequest.getObjectDto();
        if (ActionBean.Actions.DELETE.nameEquals(objectBeanFromUserRequest.getAction()))
        {
            if (ActionBean.Actions.CREATE.nameEquals(publishedObjectBean.getAction()))
            {
                // don't set new version if object create/delete action comes
                // together in 2 different published resources
                return null;
            }
            else
            {
                mergedObjectBean.setAction(ActionBean.Actions.DELETE.name());
            }
        }
        else if (ActionBean.Actions.CREATE.nameEquals(publishedObjectBean.getAction()))
        {
            if (ActionBean.Actions.DELETE.nameEquals(objectBeanFromUserRequest.getAction()))
            {
                // don't show new version if object create/delete action comes
                // together in 2 different published resources
                return null;
            }
            else
            {
                // The merged bean keeps CREATE and starts from the published DTO, so the request's
                // parameters and keys are merged onto the whole created object.
                mergedObjectBean.setAction(publishedObjectBean.getAction());
                mergedObjectBean.setObjectDto(publishedObjectBeanObjectDto);
                // Read again so the merges below write into the DTO the bean now holds, not the
                // one read at the start.
                mergedObjectDto = mergedObjectBean.getObjectDto();
                mergeObjectParamsDiff(publishedObjectBeanObjectDto,
                        toBePublishedObjectBeanObjectDto,
                        mergedObjectDto);
                mergePrimaryKeysDiff(publishedObjectBeanObjectDto,
                        toBePublishedObjectBeanObjectDto,
                        mergedObjectDto);
                // With the action now CREATE, this call applies the request's field and relation
                // entries to the DTO lists instead of the metadata map.
                mergeObjectMetadataDiff(publishedObjectBean.getObjectMetadataMap(),
                        objectBeanFromUserRequest.getObjectMetadataMap(),
                        mergedObjectBean);
            }
        }
        else
        {
            // In case of update
            mergedObjectBean.setAction("");
            // An update merges into the DTO the new ObjectBean was built with, not into either
            // input DTO.
            mergeObjectParamsDiff(publishedObjectBeanObjectDto,
                    toBePublishedObjectBeanObjectDto,
                    mergedObjectDto);
            mergePrimaryKeysDiff(publishedObjectBeanObjectDto,
                    toBePublishedObjectBeanObjectDto,
                    mergedObjectDto);
            mergeObjectMetadataDiff(publishedObjectBean.getObjectMetadataMap(),
                    objectBeanFromUserRequest.getObjectMetadataMap(),
                    mergedObjectBean);
            mergedObjectBean.setObjectDto(mergedObjectDto);
        }
        return mergedObjectBean;
    }

    /**
     * Unites the primary keys of both objects and then applies the delete keys
     * of the object to be published to the merged key list.
     */
    private static void mergePrimaryKeysDiff(ObjectDto publishedObjectBeanObjectDto,
            ObjectDto toBePublishedObjectBeanObjectDto, ObjectDto mergedObjectDto)
    {
        List<String> publishedPrimaryKeysList = publishedObjectBeanObjectDto.getKey();
        List<String> toBePublishedPrimaryKeysList = toBePublishedObjectBeanObjectDto.getKey();
        // When both lists are empty none of these branches runs and the merged key list stays as
        // the new DTO had it.
        if ((CollectionUtils.isNotEmpty(publishedPrimaryKeysList)) && (CollectionUtils.isEmpty(toBePublishedPrimaryKeysList)))

        {
            mergedObjectDto.setKey(publishedPrimaryKeysList);
        }
        else if ((CollectionUtils.isEmpty(publishedPrimaryKeysList))
                && (CollectionUtils.isNotEmpty(toBePublishedPrimaryKeysList)))

        {
            mergedObjectDto.setKey(toBePublishedPrimaryKeysList);
        }

        else if ((CollectionUtils.isNotEmpty(publishedPrimaryKeysList))
                && (CollectionUtils.isNotEmpty(toBePublishedPrimaryKeysList)))
        {
            // Union keeps each key once per its largest count in either list; for example [a, b]
            // and [b, c] give a, b and c.
            mergedObjectDto.setKey(new ArrayList<String>(CollectionUtils.union(publishedPrimaryKeysList,
                    toBePublishedPrimaryKeysList)));
        }

        // if mergedObjectDto keys is updated
        if (CollectionUtils.isNotEmpty(mergedObjectDto.getKey()))
        {
            // Delete keys come only from the request DTO, and are applied only when the merged key
            // list is non-empty.
            DeleteKeys deletekeys = toBePublishedObjectBeanObjectDto.getDelete_keys();
            if (deletekeys != null)
            {
                // The map drops duplicate keys and keeps list order while keys are removed.
                Map<String, String> mergedObjectDtoKeyMap = convertListToMap(mergedObjectDto.getKey());
                List<String> toBeDeletedKeys = deletekeys.getPrimaryKeys();
                if (CollectionUtils.isNotEmpty(toBeDeletedKeys))
                {
                    for (String deleteKey : toBeDeletedKeys)
                    {
                        // Continuing the example with delete keys [a, d]: a is dropped, giving b
                        // and c, while d, which the merged list lacks, is carried in the merged
                        // DTO's own delete keys.
                        if (mergedObjectDtoKeyMap.containsKey(deleteKey))
                        {
                            mergedObjectDtoKeyMap.remove(deleteKey);
                        }
                        else
                        {
                            setDeleteKeysToObjectDto(mergedObjectDto, deleteKey);
                        }
                    }
                }

                // Written back even when no delete key matched, which also drops duplicates from
                // the key list.
                mergedObjectDto.setKey(new ArrayList<>(mergedObjectDtoKeyMap.keySet()));

            }
        }
    }

    /**
     * Creates the DeleteKeys holder on first use so later keys append to the same holder.
     */
    private static void setDeleteKeysToObjectDto(ObjectDto mergedObjectDto, String deletekey)
    {
        if (mergedObjectDto.getDelete_keys() == null)
        {
            mergedObjectDto.setDelete_keys(new DeleteKeys());
        }
        mergedObjectDto.getDelete_keys().getPrimaryKeys().add(deletekey);
    }

    /**
     * Key and value are the same string; only lookup and order matter.
     */
    private static Map<String, String> convertListToMap(List<String> publishedPrimaryKeysList)
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String key : publishedPrimaryKeysList)
        {
            map.put(key, key);
        }
        return map;
    }

    /**
     * For a CREATE bean the request's entries change the DTO's field and relationship lists and
     * the merged metadata map is left untouched. Otherwise keys on one side only are copied as
     * they are, keys on both sides are merged or dropped by their combined action, and each
     * matched key is removed from the request map.
     */
    @SuppressWarnings("unchecked")
    private static void mergeObjectMetadataDiff(Map<MetadataKey, ObjectMetadataBean<?>> publishedObjectMetadataMap,
            Map<MetadataKey, ObjectMetadataBean<?>> toBePublishedObjectMetadataMap, ObjectBean mergedObjectBean)
    {
        String metadataBeanType = null;

        if (ActionBean.Actions.CREATE.nameEquals(mergedObjectBean.getAction()))
        {
            // when object create action comes first and then field comes
            // then field also should be concatenated to object create event
            if (toBePublishedObjectMetadataMap != null && !toBePublishedObjectMetadataMap.isEmpty())
            {
                for (Map.Entry<MetadataKey, ObjectMetadataBean<?>> entry : toBePublishedObjectMetadataMap.entrySet())
                    updateCollectionsInObjectDto(mergedObjectBean, entry.getValue());
            }
            return;
        }
        else
        {
            for (Map.Entry<MetadataKey, ObjectMetadataBean<?>> entry : publishedObjectMetadataMap.entrySet())
            {
                MetadataKey metadataKey = entry.getKey();
                @SuppressWarnings("rawtypes")
                ObjectMetadataBean publishedObjectMetadataBean = entry.getValue();
                if (toBePublishedObjectMetadataMap.containsKey(metadataKey))
                {
                    ObjectMetadataBean<?> toBePublishedObjectMetadataBean = toBePublishedObjectMetadataMap.get(metadataKey);
                    // The merged bean's concrete type follows the published entry's metadata type.
                    metadataBeanType = MetadataUtils.getMetadataType(publishedObjectMetadataBean);
                    @SuppressWarnings("rawtypes")
                    ObjectMetadataBean mergedObjectMetadataBean = MetadataUtils.getMetadataBeanFromType(metadataBeanType);
                    String mergeAction = getActionForMergedObjectMetadataBean(publishedObjectMetadataBean,
                            toBePublishedObjectMetadataBean);

                    mergedObjectMetadataBean.setAction(mergeAction);

                    // A DELETE result is kept only when the published entry was an UPDATE;
                    // otherwise the entry is dropped, so a published CREATE or DELETE met by a
                    // request DELETE leaves nothing for that key.
                    if ((ActionBean.Actions.DELETE.nameEquals(mergeAction)
                            && ActionBean.Actions.UPDATE.nameEquals(publishedObjectMetadataBean.getAction()))
                            || !ActionBean.Actions.DELETE.nameEquals(mergeAction))
                    {
                        // Metadata types other than Field and Relation merge to null.
                        Object mergedObjectMetadata = mergeMetadataBeanBasedOnType(publishedObjectMetadataBean.getMetadata(),
                                toBePublishedObjectMetadataBean.getMetadata(), metadataBeanType);

                        mergedObjectMetadataBean.setMetadata(mergedObjectMetadata);
                        mergedObjectBean.getObjectMetadataMap().put(metadataKey, mergedObjectMetadataBean);
                    }

                    // Removing the matched key keeps the closing loop from putting the request
                    // entry over the merged or dropped one.
                    toBePublishedObjectMetadataMap.remove(metadataKey);
                }
                else
                    mergedObjectBean.getObjectMetadataMap().put(metadataKey, entry.getValue());
            }

            // What remains exists only in the request and is added unchanged.
            if (toBePublishedObjectMetadataMap != null && !toBePublishedObjectMetadataMap.isEmpty())
            {
                for (Map.Entry<MetadataKey, ObjectMetadataBean<?>> entry : toBePublishedObjectMetadataMap.entrySet())
                    mergedObjectBean.getObjectMetadataMap().put(entry.getKey(), entry.getValue());
            }
        }
    }

    // update mergedObjectDto with existing fields and non deleted metadataBean
    // with respect to its action
    public static void updateCollectionsInObjectDto(ObjectBean mergedObjectBean, ObjectMetadataBean<?> entryObjectMetadataBean)
    {
        // The metadata type string is compared, ignoring case, with the Field and Relation class
        // names; any other type leaves the DTO as it is. The list is changed in place and then set
        // back on the DTO.
        if ("com.solvavo.middleware.registry.vo.Field".equalsIgnoreCase(MetadataUtils.getMetadataType(entryObjectMetadataBean)))
        {
            List<FieldDto> fieldDtoList = mergedObjectBean.getObjectDto().getFields();
            updateFieldDtoListInObjectDto(fieldDtoList, entryObjectMetadataBean);
            mergedObjectBean.getObjectDto().setFields(fieldDtoList);
        }
        else if ("com.solvavo.middleware.registry.vo.Relation".equalsIgnoreCase(MetadataUtils
                .getMetadataType(entryObjectMetadataBean)))
        {
            List<RelationshipDto> relationshipDtoList = mergedObjectBean.getObjectDto().getRelationships();
            updateRelationshipDtoListInObjectDto(relationshipDtoList, entryObjectMetadataBean);
            mergedObjectBean.getObjectDto().setRelationships(relationshipDtoList);
        }
    }

    private static void updateRelationshipDtoListInObjectDto(List<RelationshipDto> relationshipDtoList,
            ObjectMetadataBean<?> entryObjectMetadataBean)
    {
        // CREATE appends the entry with its action cleared; DELETE removes the first relation
        // whose name matches ignoring case; any other action leaves the list as it is.
        RelationshipDto entryRelationshipDto = (RelationshipDto) entryObjectMetadataBean.getMetadata();
        String action = entryObjectMetadataBean.getAction();
        if (ActionBean.Actions.CREATE.nameEquals(action))
        {
            entryRelationshipDto.setAction("");
            relationshipDtoList.add(entryRelationshipDto);
        }
        else
        {
            String updatedRelationName = entryRelationshipDto.getName();
            for (int i = 0; i < relationshipDtoList.size(); i++)
            {
                // Only the first name match is handled before the loop stops, and a name with no
                // match changes nothing.
                if (relationshipDtoList.get(i).getName().equalsIgnoreCase(updatedRelationName))
                {
                    if (ActionBean.Actions.DELETE.nameEquals(action))
                        relationshipDtoList.remove(i);
                    break;
                }
            }
        }
    }

    private static void updateFieldDtoListInObjectDto(List<FieldDto> fieldsDtoList,
            ObjectMetadataBean<?> entryObjectMetadataBean)
    {
        // Same lookup as for relations, but an UPDATE replaces the matched field with the entry's
        // DTO, its action cleared, at the same list position.
        FieldDto entryFieldDto = (FieldDto) entryObjectMetadataBean.getMetadata();
        String action = entryObjectMetadataBean.getAction();
        if (ActionBean.Actions.CREATE.nameEquals(action))
        {
            entryFieldDto.setAction("");
            fieldsDtoList.add(entryFieldDto);
        }
        else
        {
            String updatedFieldName = entryFieldDto.getName();
            for (int i = 0; i < fieldsDtoList.size(); i++)
            {
                if (fieldsDtoList.get(i).getName().equalsIgnoreCase(updatedFieldName))
                {
                    if (ActionBean.Actions.DELETE.nameEquals(action))
                        fieldsDtoList.remove(i);
                    else if (ActionBean.Actions.UPDATE.nameEquals(action))
                    {
                        entryFieldDto.setAction("");
                        fieldsDtoList.set(i, entryFieldDto);
                    }
                    break;
                }
            }
        }
    }

    private static Object mergeMetadataBeanBasedOnType(Object publishedMetadata, Object toBePublishedMetadata,
            String metadataBeanType)
    {
        if ("com.solvavo.middleware.registry.vo.Field".equalsIgnoreCase(metadataBeanType))
            return FieldsDiffMergeHandler.mergeFields(publishedMetadata, toBePublishedMetadata);
        else if ("com.solvavo.middleware.registry.vo.Relation".equalsIgnoreCase(metadataBeanType))
            return RelationsDiffMergeHandler.mergeRelations(publishedMetadata,
                    toBePublishedMetadata);
        return null;
    }

    /**
     * Precedence is DELETE on either side, then a published CREATE, then UPDATE on either side,
     * else an empty action. For example, published CREATE with request UPDATE gives CREATE,
     * published UPDATE with request CREATE gives UPDATE, and an empty published action with
     * request CREATE gives an empty action.
     */
    @SuppressWarnings("rawtypes")
    private static String getActionForMergedObjectMetadataBean(ObjectMetadataBean publishedMetadataBean,
            ObjectMetadataBean toBePublishedMetadataBean)
    {
        if (ActionBean.Actions.DELETE.nameEquals(toBePublishedMetadataBean.getAction())
                || ActionBean.Actions.DELETE.nameEquals(publishedMetadataBean.getAction()))
            return ActionBean.Actions.DELETE.name();
        else if (ActionBean.Actions.CREATE.nameEquals(publishedMetadataBean.getAction())
                && !ActionBean.Actions.DELETE.nameEquals(toBePublishedMetadataBean.getAction()))
            return ActionBean.Actions.CREATE.name();
        else if (ActionBean.Actions.UPDATE.nameEquals(publishedMetadataBean.getAction())
                || ActionBean.Actions.UPDATE.nameEquals(toBePublishedMetadataBean.getAction()))
            return ActionBean.Actions.UPDATE.name();
        return "";
    }

    private static void mergeObjectParamsDiff(ObjectDto publishedObjectBeanObjectDto,
            ObjectDto toBePublishedObjectBeanObjectDto, ObjectDto mergedObjectDto)
    {
        // Cache timeout, offline flag and conflict policy take the request's values without
        // comparing them to the published ones.
        mergedObjectDto.setCache_timeout(toBePublishedObjectBeanObjectDto.getCache_timeout());
        mergedObjectDto.setOffline(toBePublishedObjectBeanObjectDto.isOffline());
        mergedObjectDto.setConflict_policy(toBePublishedObjectBeanObjectDto.getConflict_policy());
        mergedObjectDto.setStorage(getValueToSet(publishedObjectBeanObjectDto.getStorage(),
                toBePublishedObjectBeanObjectDto.getStorage()));
        mergedObjectDto.setSoftdelete_field(getValueToSet(publishedObjectBeanObjectDto.getSoftdelete_field(),
                toBePublishedObjectBeanObjectDto.getSoftdelete_field()));
        mergedObjectDto.setObject_group(getValueToSet(publishedObjectBeanObjectDto.getObject_group(),
                toBePublishedObjectBeanObjectDto.getObject_group()));
    }

    private static String getValueToSet(String publishedValue, String toBePublishedValue)
    {
        // Keeps the published value when it is null or matches ignoring case, else takes the
        // request's: Sales with SALES stays Sales, Sales with Orders becomes Orders, Sales with
        // null becomes null, and null with Orders stays null.
        return (publishedValue == null || publishedValue
                .equalsIgnoreCase(toBePublishedValue)) ? publishedValue : toBePublishedValue;
    }

    private ObjectsDiffMergeHandler()
    {
    }
}
