/*
 * Builds the object-level part of an application diff by comparing each object of the application
 * to be published with the objects already published, keyed by object id.
 * getObjectsFromPublishedApplication flattens the published groups into an id-to-object map and
 * fills an id-to-group map, the two maps findDiffForObjects takes. findDiffForObjects removes each
 * matched id from the object map, so the entries left at the end are the deletions. Results go
 * into the diff bean's map, one ObjectBean per id, where a bean already there keeps its action and
 * only its DTO is replaced.
 */
package com.wellato.console.metadata;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.appservices.common.dataaccess.exception.DataAccessException;
import com.solvavo.middleware.objservices.metadata.MetadataUtils;
import com.solvavo.middleware.objservices.metadata.ObjectDto;
import com.solvavo.middleware.registry.impl.ActionBean;
import com.solvavo.middleware.registry.impl.ApplicationDiffBean;
import com.solvavo.middleware.registry.impl.ApplicationHelper;
import com.solvavo.middleware.registry.impl.ObjectBean;
import com.solvavo.middleware.registry.vo.Application;
import com.solvavo.middleware.registry.vo.Object;
import com.solvavo.middleware.registry.vo.Objectgroup;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ObjectsDiffFinder
{

    /**
     * Walks groups and objects in list order. An id absent from currentObjectsMap becomes a
     * CREATE, and a present id goes to the field, key, relation and parameter finders and is then
     * removed from the map, so the caller's map is changed by this call.
     */
    public static void findDiffForObjects(ApplicationDiffBean appDiffBean, Application apllicationToBePublished,
            Map<String, Object> currentObjectsMap, Map<String, String> publishedObjectToObjectGroupMap) throws DataAccessException
    {
        List<Objectgroup> objectgroupList = apllicationToBePublished.getObjectGroups().getObjectGroup();
        // The version is read once and passed to each of the four sub-finders below.
        AppVersion appVersion = ApplicationHelper.getAppVersionFromApplication(apllicationToBePublished);
        for (int i = 0; i < objectgroupList.size(); i++)
        {
            String objectgroupName = objectgroupList.get(i).getName();
            List<Object> objectsList = objectgroupList.get(i).getObject();

            for (int j = 0; j < objectsList.size(); j++)
            {
                Object toBePublishedObject = objectsList.get(j);
                String toBePublishedobjectId = toBePublishedObject.getId();

                if (!currentObjectsMap.containsKey(toBePublishedobjectId))
                {
                    // The DTO is built from the to-be-published object and carries its new group
                    // name.
                    createOrDeleteObject(appDiffBean, toBePublishedobjectId, toBePublishedObject, objectgroupName,
                            ActionBean.Actions.CREATE);
                }
                else if (currentObjectsMap.containsKey(toBePublishedobjectId))
                {
                    Object publishedObject = currentObjectsMap.get(toBePublishedobjectId);

                    // traverse publishedObject fields with toBePublishedObject
                    // fields
                    FieldsDiffFinder.findDiffForFields(appDiffBean, appVersion, publishedObject, toBePublishedObject);

                    // traverse publishedObject primary keys with
                    // toBePublishedObject primaryKeys
                    PrimaryKeysDiffFinder.findDiffForPrimaryKeys(appDiffBean, appVersion, publishedObject,
                            toBePublishedObject);

                    // traverse publishedObject relations with
                    // toBePublishedObject relations
                    RelationsDiffFinder.findDiffForRelations(appDiffBean, appVersion, publishedObject,
                            toBePublishedObject);

                    // traverse publishedObject parameters with
                    // toBePublishedObject parameters
                    ObjectParamsDiffFinder.findDiffForObjectParams(appDiffBean, appVersion, publishedObject,
                            toBePublishedObject);

                    // Without this removal every matched object would also be recorded as a DELETE
                    // in the leftover pass below.
                    currentObjectsMap.remove(toBePublishedobjectId);

                    // check whether object group is updated - move obj from one obj grp to another
                    if (publishedObjectToObjectGroupMap != null)
                    {
                        String val = publishedObjectToObjectGroupMap.get(toBePublishedobjectId);
                        // A move is found when the published group is unknown, or when both names
                        // differ ignoring case: published Sales and new sales is no move, Sales
                        // and Billing is. A null new group name never counts as a move.
                        if ((val == null && objectgroupName != null) || (val != null && objectgroupName != null && !val.equalsIgnoreCase(objectgroupName)))
                        {
                            // A move is recorded with an empty action. If field, key or param
                            // diffs already created a bean for this id, that bean keeps its action
                            // and its DTO, which gets the new group.
                            ObjectBean movedObjectBean = appDiffBean.getAppDiffMap().get(toBePublishedobjectId);
                            ObjectDto objectDto = movedObjectBean != null ? movedObjectBean.getObjectDto() : new ObjectDto("");
                            objectDto.setName(toBePublishedobjectId);
                            objectDto.setObject_group(objectgroupName);
                            updateAppDiffBeanMap(appDiffBean, toBePublishedobjectId, "", objectDto);

                        }
                    }

                }

            }

        }
        // objects left over exist only in the published application
        if (currentObjectsMap != null && !currentObjectsMap.isEmpty()) {
            for (Map.Entry<String, Object> entry : currentObjectsMap.entrySet())
            {
                // Deleted objects get an empty group name in their DTO.
                createOrDeleteObject(appDiffBean, entry.getKey(), entry.getValue(), "", ActionBean.Actions.DELETE);
            }
        }
    }
    
    private static void createOrDeleteObject(ApplicationDiffBean appDiffBean, String objectId,
            Object object, String objectGroupName, ActionBean.Actions action) throws DataAccessException
    {
        ObjectDto objectDto = MetadataUtils.getObjectDtoFromObject(object, objectGroupName);
        updateAppDiffBeanMap(appDiffBean, objectId, action.name(), objectDto);
    }
    
    /**
     * Only a new bean gets the given action. An existing bean for the id keeps its action while
     * its DTO is overwritten, so a call here never changes an action recorded earlier.
     */
    private static void updateAppDiffBeanMap(ApplicationDiffBean appDiffBean, String objectId, String action, ObjectDto objectDto)
    {
        ObjectBean objectBean = (ObjectBean) appDiffBean.getAppDiffMap().get(objectId);
        if(objectBean == null){
            objectBean = new ObjectBean(action, objectId);
        }
        objectBean.setObjectDto(objectDto);
        appDiffBean.getAppDiffMap().put(objectId, objectBean);
    }

    /**
     * Fills publishedObjectToObjectGroupMap as a side effect, so that map must be non-null. The
     * returned map keeps group and object order; a repeated id keeps the last object and group
     * seen, at the id's first position.
     */
    public static Map<String, Object> getObjectsFromPublishedApplication(Application publishedApplication,
            Map<String, String> publishedObjectToObjectGroupMap)
    {
        Map<String, Object> objectsMap = new LinkedHashMap<String, Object>();
        List<Objectgroup> objectgroupList = publishedApplication.getObjectGroups().getObjectGroup();
        for (int i = 0; i < objectgroupList.size(); i++)
        {
            String objectgroupName = objectgroupList.get(i).getName();
            List<Object> objectsList = objectgroupList.get(i).getObject();
            for (int j = 0; j < objectsList.size(); j++)
            {
                Object object = objectsList.get(j);
                objectsMap.put(object.getId(), object);
                publishedObjectToObjectGroupMap.put(object.getId(), objectgroupName);
            }
        }
        return objectsMap;
    }

    private ObjectsDiffFinder()
    {
    }

}
