/*
 * Helps publishing link workflows to the services that call them. A linked service is identified
 * by a "service;operation;version" key from createLinkedServicesKey, and most methods build, split
 * or compare such keys. For plain services, a workflowName config parameter produces a
 * key-to-workflow-name map; createWorkflowLinkedServicesEntityMap turns that map into
 * WorkflowLinkedServices entities grouped by workflow name, with ids resolved from workflow lists,
 * and processCurrentWorkflowLinkedServices merges in previously deployed links. For object
 * services, the workflow named in an object's field parameter is looked up in the publish request
 * map and stamped with the object and service names. No state is kept between calls, but several
 * methods change the maps, sets or WorkflowInfo objects passed in.
 */
package com.wellato.console.admin.util;

import com.wellato.console.admin.deployment.PublishDataObject;
import com.wellato.console.admin.domain.AppInfo;
import com.wellato.console.admin.domain.WorkflowInfo;
import com.wellato.console.admin.domain.WorkflowLinkedServices;
import com.wellato.console.admin.exception.AdminError;
import com.wellato.console.admin.exception.PublishException;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.workflow.metadata.WorkflowType;
import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.registry.vo.Application;
import com.solvavo.middleware.registry.vo.Field;
import com.solvavo.middleware.registry.vo.Fieldparam;
import com.solvavo.middleware.registry.vo.Object;
import com.solvavo.middleware.registry.vo.Objectgroup;
import com.solvavo.middleware.registry.vo.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

public final class WorkflowPublishUtils {

    private static final Logger LOGGER                            = Logger.getLogger(WorkflowPublishUtils.class);

    /**
     * Field parameter name that marks an object's linked workflow; getWorkflowName compares it
     * ignoring case.
     */
    private static final String SERVICE_DEF_WORKFLOW_LINK_NAME    = "workflowServiceName";

    /**
     * This method populates the workflow information for each objects in
     * ObjectService.
     *
     * @param publishRequestWorkflowMap
     * @param application
     * @param currentWorkflowLinkedSvcsMap
     * @throws PublishException
     */
    public static void populateWorkflowInfoLinkedServiceInformation(Map<String, WorkflowInfo> publishRequestWorkflowMap,
            Application application, Map<String, String> currentWorkflowLinkedSvcsMap) throws PublishException {
        // A null request map returns early on both branches, so for plain services
        // currentWorkflowLinkedSvcsMap is not filled either.
        if (publishRequestWorkflowMap == null) {
            LOGGER.D().debugLog(Logger.T, "No workflows are configured ");
            return;
        }
        List<Objectgroup> objectGrpList = application.getObjectGroups().getObjectGroup();
        // With no object groups, the application is treated as a set of plain services; each
        // service with a workflowName config parameter adds an entry. Example: app "Orders",
        // service id "create", API version "1.0" and workflow "wf1" give "Orders;create;1.0" ->
        // "wf1". The service id fills the operation slot.
        if (objectGrpList.isEmpty()) {
            List<Service> serviceList = application.getServices().getService();
            for (Service service : serviceList) {
                String workFlowName = service.getServiceConfig().getConfigParamValue("workflowName");
                if (workFlowName != null) {
                    String linkedSvcKey = createLinkedServicesKey(application.getName(), service.getId(),
                            application.getApiVersion());
                    currentWorkflowLinkedSvcsMap.put(linkedSvcKey, workFlowName);
                }
            }
        } else {
            // Only the first object group is examined, and a PublishException from it propagates
            // to the caller.
            List<Object> objList = objectGrpList.get(0).getObject();
            populateObjectSvcWorkflowInfo(objList, application, publishRequestWorkflowMap);
        }

    }

    /**
     * This method returns the list of {@link AppVersion} for Object services in
     * App
     *
     * @param publishDataObject
     * @return
     */
    public static List<AppVersion> getObjectServiceNames(PublishDataObject publishDataObject) {
        // A null input yields an empty list instead of null.
        if (publishDataObject == null) {
            return new ArrayList<>();
        }
        List<AppInfo> applist = publishDataObject.getAppInfoList();
        List<AppVersion> objectServiceApps = new ArrayList<>();
        for (AppInfo appInfo : applist) {
            // The match is exact and case-sensitive; each match adds an AppVersion built from the
            // app id and app version.
            if ("ObjectService".equals(appInfo.getServiceCategory())) {
                objectServiceApps.add(new AppVersion(appInfo.getAppId(), appInfo.getAppVersion()));
            }
        }
        return objectServiceApps;
    }

    /**
     * This method collects the existing and deployed objsvc workflow linked
     * services.
     *
     * @param existingWorkflowLinkedSvcs
     * @param workFlowLinkedSvcs
     */
    public static void processCurrentWorkflowLinkedServices(Set<WorkflowLinkedServices> existingWorkflowLinkedSvcs,
            Set<WorkflowLinkedServices> workFlowLinkedSvcs) {
        String existingSvcKey = null;
        // Keys of the current links are collected before the loop, so entries added below do not
        // change what counts as already present.
        Set<String> currentWorkflowLinkedSvcs = new HashSet<>();
        for (WorkflowLinkedServices workFlowLinkedSvcInfo : workFlowLinkedSvcs) {
            currentWorkflowLinkedSvcs.add(getWFLinkedServiceKey(workFlowLinkedSvcInfo));
        }
        for (WorkflowLinkedServices existingWFLinkedSvcInfo : existingWorkflowLinkedSvcs) {
            existingSvcKey = getWFLinkedServiceKey(existingWFLinkedSvcInfo);
            // The comparison uses the service;operation;version key, not equals, so a deployed
            // link is dropped if any current link has the same key, even when other fields such as
            // the workflow id differ; surviving deployed links are added to workFlowLinkedSvcs in
            // place.
            if (!currentWorkflowLinkedSvcs.contains(existingSvcKey)) {
                workFlowLinkedSvcs.add(existingWFLinkedSvcInfo);
            }
        }
    }

    /**
     * This method creates a map of linked service({@link WorkflowLinkedServices})
     * list w.r.t linked service name.
     *
     * @param existingWorkflowLinkedServices
     * @return
     */
    public static Map<String, Set<WorkflowLinkedServices>> createWorkflowLinkedServicesMap(Set<WorkflowLinkedServices> existingWorkflowLinkedServices) {
        String linkedServiceName = null;
        WorkflowLinkedServices wfLinkedService = null;
        Set<WorkflowLinkedServices> wfLinkedSvcs = null;
        Map<String, Set<WorkflowLinkedServices>> existingWFLinkedServicesMap = new HashMap<>();
        // A null or empty input returns an empty map.
        if (CollectionUtils.isNotEmpty(existingWorkflowLinkedServices)) {
            Iterator<WorkflowLinkedServices> wfLinkedServicesIterator = existingWorkflowLinkedServices.iterator();
            while (wfLinkedServicesIterator.hasNext()) {
                wfLinkedService = wfLinkedServicesIterator.next();
                linkedServiceName = wfLinkedService.getLinkedService();
                // Groups links by linked service name; the set created here is discarded when the
                // name already has one, and a null name becomes the map's null key.
                wfLinkedSvcs = new HashSet<>();
                if (existingWFLinkedServicesMap.containsKey(linkedServiceName)) {
                    wfLinkedSvcs = existingWFLinkedServicesMap.get(linkedServiceName);
                }
                wfLinkedSvcs.add(wfLinkedService);
                existingWFLinkedServicesMap.put(linkedServiceName, wfLinkedSvcs);
            }
        }
        return existingWFLinkedServicesMap;
    }

    /**
     * This method returns the list of linked services in current publish
     *
     * @param workflowLinkedServicesMap
     * @return
     */
    public static Set<String> getLinkedServicesInCurrentPublish(Map<String, String> workflowLinkedServicesMap) {
        Set<String> linkedServicesInCurrentPublish = new HashSet<>();
        if (MapUtils.isNotEmpty(workflowLinkedServicesMap)) {
            Set<String> keys = workflowLinkedServicesMap.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                // Keeps the part before the first ';', which is the service name. Example:
                // "Orders;create;1.0" gives "Orders"; a key without ';' is kept whole.
                linkedServicesInCurrentPublish.add(iterator.next().split(";")[0]);
            }
        }
        return linkedServicesInCurrentPublish;
    }

    /**
     * This method creates the map of WorkflowLinkedServices w.r.t workflow name.
     *
     * @param workflowLinkedServicesMap
     * @param workflowInfoList
     * @param insertedOrUpdatedWorkflowList
     *
     * @return
     */
    public static Map<String, Set<WorkflowLinkedServices>> createWorkflowLinkedServicesEntityMap(List<WorkflowInfo> workflowInfoList,
            List<WorkflowInfo> insertedOrUpdatedWorkflowList, Map<String, String> workflowLinkedServicesMap) {
        WorkflowLinkedServices workflowLinkedService = null;
        Map<String, Set<WorkflowLinkedServices>> workflowLinkedServicesEntityMap = new HashMap<>();
        String[] linkedServicesInfo = null;
        String workflowName = null;
        Set<WorkflowLinkedServices> workflowLinkedServicesList = null;
        // When both workflow lists are empty, this map is empty and an empty result is returned
        // without reading workflowLinkedServicesMap; otherwise that map must not be null.
        Map<String, Long> workflowInfoMap = createWorkflowInfoMap(workflowInfoList, insertedOrUpdatedWorkflowList);
        if (MapUtils.isNotEmpty(workflowInfoMap)) {
            for (Entry<String, String> entry : workflowLinkedServicesMap.entrySet()) {
                linkedServicesInfo = entry.getKey().split(";");
                // Only keys with exactly three parts are used, and others are skipped silently;
                // String.split drops trailing empty strings, so "a;b;" gives two parts and is
                // skipped.
                if (linkedServicesInfo.length == 3) {
                    workflowLinkedService = new WorkflowLinkedServices();
                    workflowLinkedService.setLinkedService(linkedServicesInfo[0]);
                    workflowLinkedService.setLinkedOperation(linkedServicesInfo[1]);
                    workflowLinkedService.setLinkedServiceVersion(linkedServicesInfo[2]);
                    workflowName = entry.getValue();
                    // The id is null when the workflow name is in neither list.
                    workflowLinkedService.setWorkflowId(workflowInfoMap.get(workflowName));
                    // Results are grouped by workflow name, the value of the source map entry.
                    if (workflowLinkedServicesEntityMap.containsKey(workflowName)) {
                        workflowLinkedServicesList = workflowLinkedServicesEntityMap.get(workflowName);
                    } else {
                        workflowLinkedServicesList = new HashSet<>();
                    }
                    workflowLinkedServicesList.add(workflowLinkedService);
                    workflowLinkedServicesEntityMap.put(workflowName, workflowLinkedServicesList);
                }
            }
        }
        return workflowLinkedServicesEntityMap;
    }

    /**
     * This method creates the service name-operation pair.
     *
     * @param serviceName
     * @param operationName
     * @param linkedServiceVersion
     *
     * @return
     */
    public static String createLinkedServicesKey(String serviceName, String operationName, String linkedServiceVersion) {
        // Parts are not escaped: a ';' inside any part makes later splits yield more than three
        // pieces, and a null part becomes the text "null".
        return serviceName + ";" + operationName + ";" + linkedServiceVersion;
    }

    /**
     * This method returns the list of existing obj svc workflow linked services.
     *
     * @param workflowInfoList
     *
     * @return
     */
    public static Set<WorkflowLinkedServices> getAllWorkflowLinkedServicesList(List<WorkflowInfo> workflowInfoList) {
        Set<WorkflowLinkedServices> existingWorkflowLinkedServices = new HashSet<>();
        Set<WorkflowLinkedServices> workflowLinkedServices = null;
        for (WorkflowInfo workflowInfo : workflowInfoList) {
            // Only workflows whose status is exactly "deployed" contribute; duplicate links
            // collapse according to WorkflowLinkedServices equality in the HashSet.
            if ("deployed".equals(workflowInfo.getStatus())) {
                workflowLinkedServices = workflowInfo.getWorkflowLinkedServices();
                if (CollectionUtils.isNotEmpty(workflowLinkedServices)) {
                    existingWorkflowLinkedServices.addAll(workflowLinkedServices);
                }
            }
        }
        return existingWorkflowLinkedServices;
    }

    /**
     * This method returns the service-operation pair for workflow linked service
     * information.
     *
     * @param workflowLinkedServiceInfo
     *
     * @return
     */
    private static String getWFLinkedServiceKey(WorkflowLinkedServices workflowLinkedServiceInfo) {
        String serviceName = workflowLinkedServiceInfo.getLinkedService();
        String operationName = workflowLinkedServiceInfo.getLinkedOperation();
        String serviceVersion = workflowLinkedServiceInfo.getLinkedServiceVersion();
        // Uses the same key format as the keys built from service config, so links from either
        // source compare as equal strings.
        return createLinkedServicesKey(serviceName, operationName, serviceVersion);
    }

    /**
     * This method creates map of workflow Name to workflow ID
     *
     * @param workflowInfoList
     * @param insertedOrUpdatedWorkflowList
     *
     * @return
     */
    private static Map<String, Long> createWorkflowInfoMap(List<WorkflowInfo> workflowInfoList, List<WorkflowInfo> insertedOrUpdatedWorkflowList) {
        Map<String, Long> workflowInfoMap = new HashMap<>();
        // All workflows are entered first, then API-triggered inserted or updated ones overwrite
        // by name. Example: wf1 -> 10 in the first list and an API-triggered wf1 with id 12 in the
        // second give wf1 -> 12; inserted workflows with other trigger types are ignored.
        for (WorkflowInfo workflowInfo : workflowInfoList) {
            workflowInfoMap.put(workflowInfo.getName(), workflowInfo.getId());
        }
        for (WorkflowInfo workflowInfo : insertedOrUpdatedWorkflowList) {
            if (WorkflowType.API.getType().equals(workflowInfo.getTriggerType())) {
                workflowInfoMap.put(workflowInfo.getName(), workflowInfo.getId());
            }
        }
        return workflowInfoMap;
    }

    /**
     * This method populate the workflow parameters for objects in object service
     *
     * @param objList
     * @param application
     * @param publishRequestWorkflowMap
     * @throws PublishException
     */
    private static void populateObjectSvcWorkflowInfo(List<Object> objList, Application application,
            Map<String, WorkflowInfo> publishRequestWorkflowMap) throws PublishException {
        WorkflowInfo workflowInfo = null;
        String objectName = null;
        String serviceName = application.getName();
        String serviceVersion = application.getApiVersion();
        for (Object object : objList) {
            String workflowName = getWorkflowName(object);
            // Objects with no workflow, or a blank one, are skipped.
            if (StringUtils.isBlank(workflowName)) {
                LOGGER.D().debugLog(Logger.T,  "No workflows are configured for the object:{} in object Service: {}", object.getName(), serviceName);
                continue;
            }
            // A named workflow missing from the request stops the whole loop with a
            // PublishException; objects handled earlier keep the values already set on their
            // WorkflowInfo.
            if (!publishRequestWorkflowMap.containsKey(workflowName)) {
                LOGGER.E().errorLog(Logger.T, "Workflow Definition is not found for :{}", workflowName);
                throw new PublishException(AdminError.PUBLISH_WORKFLOW_DEF_NOT_FOUND);
            }
            workflowInfo = publishRequestWorkflowMap.get(workflowName);
            objectName = object.getName();
            // The WorkflowInfo in the caller's map is changed in place; if two objects name the
            // same workflow, the later object's name is the one kept.
            workflowInfo.setObjectName(objectName);
            workflowInfo.setObjectServiceName(serviceName);
            workflowInfo.setObjectServiceVersion(serviceVersion);
        }
    }

    /**
     * This method retrieves the configured workflow name for an object.
     *
     * @param object
     *
     * @return
     */
    private static String getWorkflowName(Object object) {
        List<Field> fieldList = object.getFields().getField();
        List<Fieldparam> fieldparamList = null;
        Field field = null;
        Fieldparam fieldparam = null;
        // Fields and their parameters are scanned in list order and the first matching parameter
        // wins; its value may be blank, which the caller treats as no workflow.
        for (int index = 0; index < fieldList.size(); index++) {
            field = fieldList.get(index);
            fieldparamList = field.getFieldParam();
            for (int fieldParamIndex = 0; fieldParamIndex < fieldparamList.size(); fieldParamIndex++) {
                fieldparam = fieldparamList.get(fieldParamIndex);
                if (SERVICE_DEF_WORKFLOW_LINK_NAME.equalsIgnoreCase(fieldparam.getName())) {
                    return fieldparam.getValue();
                }
            }
        }
        return null;
    }

    private WorkflowPublishUtils() {
    }
}
