package com.wellato.console.tools.zipmerge;

import com.wellato.console.tools.api.MobileFabricException;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks the base and template service packages for conflicts that block a merge and throws on the
 * first one found. For entries present in both packages, it records the merged meta, fields and
 * relationships in the ZipResourceState.
 */
public class ServiceZipValidator {

    private ZipProcessor zipProcessor;

    /**
     * Creates a validator backed by the given zip processor
     *
     * @param zipProcessor zip processor instance
     */
    ServiceZipValidator(ZipProcessor zipProcessor) {
        this.zipProcessor = zipProcessor;
    }

    /**
     * This method is used to validate the conflicting services across the base and template zips
     *
     * @param zipResourceState zip resource data like list of services loaded from the both zips
     * @throws IOException          in case of IO error
     * @throws MobileFabricException in case of Mobile Fabric error
     */
    public void validateServices(ZipResourceState zipResourceState) throws IOException, MobileFabricException {

        // Order matters: the workflow step reads the storage object set that
        // validateDataStorageServices fills from inside validateObjectServices. That set is filled
        // only when at least one conflicting object service exists.
        validateServiceConflictAmongServiceTypes(zipResourceState);
        validateIntegrationServices(zipResourceState);
        validateOrchestrationServices(zipResourceState);
        validateObjectServices(zipResourceState);
        validateWorkflowServices(zipResourceState);
    }

    /**
     * This method verifies for any base service conflicting with a different type of template service
     *
     * @param zipResourceState zip resource data
     * @throws MobileFabricException in case of Mobile Fabric error
     */
    public void validateServiceConflictAmongServiceTypes(ZipResourceState zipResourceState) throws MobileFabricException {

        // Both maps use the same keys, so each base list can be checked against the template lists
        // of every other type. The key also appears in the error message, e.g. "...following
        // intSvcs service: Orders".
        Map<String, List<ServiceDetails>> baseServiceListsMap = new HashMap<>();
        baseServiceListsMap.put("intSvcs", zipResourceState.getIntegrationSvcsInBaseServiceZip());
        baseServiceListsMap.put("orchSvcs", zipResourceState.getOrchestrationSvcsInBaseServiceZip());
        baseServiceListsMap.put("objectSvcs", zipResourceState.getObjectSvcsInBaseServiceZip());
        baseServiceListsMap.put("workflowSvcs", zipResourceState.getWorkflowSvcsInBaseServiceZip());

        Map<String, List<ServiceDetails>> templateServiceListsMap = new HashMap<>();
        templateServiceListsMap.put("intSvcs", zipResourceState.getIntegrationSvcsInTemplateServiceZip());
        templateServiceListsMap.put("orchSvcs", zipResourceState.getOrchestrationSvcsInTemplateServiceZip());
        templateServiceListsMap.put("objectSvcs", zipResourceState.getObjectSvcsInTemplateServiceZip());
        templateServiceListsMap.put("workflowSvcs", zipResourceState.getWorkflowSvcsInTemplateServiceZip());

        // Pairs every base service with its type key and keeps the first one that List.contains
        // finds in a template list of another type, so matching goes through
        // ServiceDetails.equals. HashMap iteration order is unspecified, so with several conflicts
        // the reported one is not fixed.
        Optional<AbstractMap.SimpleEntry<String, ServiceDetails>> conflictingSvcTypes =
                baseServiceListsMap.entrySet()
                        .stream()
                        .flatMap(entry -> {
                            String svcType = entry.getKey();
                            List<ServiceDetails> svcList = entry.getValue();
                            return svcList.stream().map(svcEntry -> new AbstractMap.SimpleEntry<>(svcType, svcEntry));
                        }).filter(svcEntry -> {
                    String svcType = svcEntry.getKey();
                    ServiceDetails svcDetails = svcEntry.getValue();
                    List<String> otherSvcTypes = templateServiceListsMap.keySet()
                            .stream()
                            .filter(type -> type != svcType)
                            .collect(Collectors.toList());
                    return otherSvcTypes.stream().anyMatch(type -> templateServiceListsMap.get(type).contains(svcDetails));
                }).findFirst();

        // A single cross-type conflict aborts the whole merge before any per-type validation runs.
        if (conflictingSvcTypes.isPresent()) {
            String baseSvcType = conflictingSvcTypes.get().getKey();
            ServiceDetails baseSvc = conflictingSvcTypes.get().getValue();
            throw new MobileFabricException("Unable to merge the zips as input packages contain different service types of the following "
                    + baseSvcType + " service: " + baseSvc.getServiceName());
        }
    }

    /**
     * This method is used to verify for different versions of orchestration services
     *
     * @param zipResourceState zip resource data
     * @throws MobileFabricException in case of Mobile Fabric error
     */
    public void validateOrchestrationServices(ZipResourceState zipResourceState) throws MobileFabricException {
        // Throws when an orchestration service has the same name but a different version in the
        // two packages. Same name and same version passes.
        validateServicesForDifferentVersions(zipResourceState.getOrchestrationSvcsInBaseServiceZip(),
                zipResourceState.getOrchestrationSvcsInTemplateServiceZip(),
                "orchestration");
    }

    /**
     * This method is used to validate object service resources like relationships, meta, fields etc.
     *
     * @param zipResourceState zip resource data
     * @throws IOException          in case of IO error
     * @throws MobileFabricException in case of Mobile Fabric error
     */
    public void validateObjectServices(ZipResourceState zipResourceState) throws IOException, MobileFabricException {
        validateServicesForDifferentVersions(zipResourceState.getObjectSvcsInBaseServiceZip(),
                zipResourceState.getObjectSvcsInTemplateServiceZip(),
                "object");
        // Runs once per conflicting object service. An empty conflict list skips every step below,
        // including the storage service scan.
        for (ServiceDetails serviceDetails : zipResourceState.getConflictingObjectSvcsList()) {
                validateLinkedAssetsForObjectService(serviceDetails, zipResourceState);
                validateObjectFields(serviceDetails, zipResourceState);
                validateObjectRelationships(serviceDetails, zipResourceState);
                validateObjectMeta(serviceDetails, zipResourceState);
                // Takes no service argument and rescans all object services in both packages on
                // every iteration.
                validateDataStorageServices(zipResourceState);
        }
    }

    /**
     * This method is used to validate workflow services
     *
     * @param zipResourceState zip resource data
     * @throws IOException          in case of IO error
     * @throws MobileFabricException in case of Mobile Fabric error
     */
    public void validateWorkflowServices(ZipResourceState zipResourceState) throws IOException, MobileFabricException {
        // A version mismatch throws before workflow links are recorded.
        validateServicesForDifferentVersions(zipResourceState.getWorkflowSvcsInBaseServiceZip(),
                zipResourceState.getWorkflowSvcsInTemplateServiceZip(),
                "workflow");
        identifyWorkflowSvcsLinkedWithStorageSvcs(zipResourceState);
    }

    /**
     * This method is used to identify if a workflow service is associated with any data storage service.
     * If the workflow service is associated with data storage service then sets the list of only workflow services
     * are present in template zip along with their associate data storage service in template zip only
     *
     * @param zipResourceState zip resource data
     * @throws IOException in case of IO error
     */
    public void identifyWorkflowSvcsLinkedWithStorageSvcs(ZipResourceState zipResourceState) throws IOException {
        // Matching is by substring, so any path containing both "_WorkflowServices" and
        // "default.json" is included.
        List<? extends ZipEntry> basePkgEntries =zipProcessor.getZipBuilder().getBaseZipFileEntries()
                .stream().filter(entry -> entry.getName().contains("_WorkflowServices"))
                .filter(entry -> entry.getName().contains("default.json"))
                .collect(Collectors.toList());
        List<? extends ZipEntry> templatePkgEntries=zipProcessor.getZipBuilder().getTemplateZipFileEntries()
                .stream().filter(entry -> entry.getName().contains("_WorkflowServices"))
                .filter(entry -> entry.getName().contains("default.json"))
                .collect(Collectors.toList());

        for (ZipEntry entry : templatePkgEntries) {
            // "config.object" holds a JSON document as a string and is parsed a second time. A
            // missing "config", "object" or "objectService" key throws JSONException.
            JSONObject defaultJson = zipProcessor.getResourceFromTemplateZipByEntry(entry, JSONObject::new);
            JSONObject workflowObjectMeta = new JSONObject(defaultJson.getJSONObject("config").
                    getString("object"));
            String associatedObject = workflowObjectMeta.getString("objectService");
            // Compares against storage set entries, which are directory names of object services.
            // The link is found only when "objectService" holds that directory name.
            if (zipResourceState.getStorageObjSvcsSet().contains(associatedObject)) {
                // Assumes paths like "Services/_WorkflowServices/wf1/1.0/default.json", where
                // index 2 is "wf1". A path with fewer than three segments throws
                // ArrayIndexOutOfBoundsException.
                String entryName = entry.getName().split("/")[2];
                zipResourceState.
                        putEntryInWorkflowSvcsLinkedWithStorageSvcObjectInTemplate(entryName);
                // Template-only means no base workflow entry has the same directory name. The
                // version segment is ignored.
                if (basePkgEntries.stream().noneMatch(path -> entryName.equals(path.getName().
                        split("/")[2]))) {
                    zipResourceState.
                            putEntryInWorkflowSvcsLinkedWithStorageSvcObjectPresentInTemplateOnlySet(entryName);
                }
            }
        }
    }

    /**
     * This method is used to verify integration services and its linked assets in base and template zips
     *
     * @param zipResourceState zip resource data
     * @throws IOException          in case of IO error
     * @throws MobileFabricException in case of Mobile Fabric error
     */
    public void validateIntegrationServices(ZipResourceState zipResourceState) throws IOException,
            MobileFabricException {
        validateServicesForDifferentVersions(zipResourceState.getIntegrationSvcsInBaseServiceZip(),
                zipResourceState.getIntegrationSvcsInTemplateServiceZip(),
                "integration");
        // Linked assets are merged only after the version check above has passed for every
        // integration service.
        for (ServiceDetails serviceDetails : zipResourceState.getConflictingIntegrationSvcsList()) {
            validateLinkedAssetsForIntegrationService(serviceDetails, zipResourceState);
        }
    }

    /**
     * This method is used to validate the linked resources of integration service and with its JAR & data adapter
     *
     * @param serviceDetails service name and version details
     * @param zipResourceState zip resource data
     * @throws IOException           in case of IO error
     * @throws MobileFabricException in case of Mobile Fabric error
     */
    public void validateLinkedAssetsForIntegrationService(ServiceDetails serviceDetails,
                                                             ZipResourceState zipResourceState)
            throws IOException, MobileFabricException {
        List<? extends ZipEntry> conflictingSubZipFileEntries;

        // Each returned entry is then read from both zips by the same entry, so only entries
        // reported as conflicting between the two lists are processed here.
        conflictingSubZipFileEntries = getConflictingEntriesByServiceDetails(serviceDetails,
                zipResourceState.isApp(),
                zipProcessor::getMetaForIntegrationServiceByNameAndVersionFromBaseZip,
                zipProcessor::getMetaForIntegrationServiceByNameAndVersionFromTemplateZip,
                zipProcessor.getZipBuilder()::getConflictingEntriesBetweenSourceAndTargetEntryList);

        for (ZipEntry entry : conflictingSubZipFileEntries) {
            JSONObject metaInBaseZip = zipProcessor.getResourceFromBaseZipByEntry(entry, JSONObject::new);
            JSONObject metaInTemplateZip = zipProcessor.getResourceFromTemplateZipByEntry(entry, JSONObject::new);

            // Both merges write into metaInBaseZip. A data adapter mismatch throws before the
            // entry is stored, so nothing partial reaches the state for that entry.
            updateBaseMetaFileWithJarInfoFromTemplateMetaIfAny(metaInBaseZip, metaInTemplateZip);
            updateBaseMetaFileWithDataAdapterInfoFromTemplateIfAny(serviceDetails, metaInBaseZip, Optional.
                            ofNullable(metaInBaseZip.optJSONObject("dataAdapter")),
                    Optional.ofNullable(metaInTemplateZip.optJSONObject("dataAdapter")));

            // Keyed by entry name. The stored object is the merged base meta, not the file as
            // read.
            zipResourceState.putEntryInIntegrationSvcsMetaDataMap(entry.getName(), metaInBaseZip);
        }
    }

    /**
     * This method is used to validate the resource details of object services
     *
     * @param serviceDetails service name and version details
     * @param zipResourceState zip resource data
     * @throws IOException in case of IO error
     */
    public void validateLinkedAssetsForObjectService(ServiceDetails serviceDetails,
                                                        ZipResourceState zipResourceState) throws IOException {
        List<? extends ZipEntry> conflictingSubZipFileEntries;

        conflictingSubZipFileEntries = getConflictingEntriesByServiceDetails(serviceDetails,
                zipResourceState.isApp(),
                zipProcessor::getMetaForObjectServiceByNameAndVersionFromBaseZip,
                zipProcessor::getMetaForObjectServiceByNameAndVersionFromTemplateZip,
                zipProcessor.getZipBuilder()::getConflictingEntriesBetweenSourceAndTargetEntryList);
        for (ZipEntry entry : conflictingSubZipFileEntries) {
            JSONObject metaInBaseZip = zipProcessor.getResourceFromBaseZipByEntry(entry, JSONObject::new);
            JSONObject metaInTemplateZip = zipProcessor.getResourceFromTemplateZipByEntry(entry, JSONObject::new);

            // Only jars are merged for object service meta. Data adapters are not looked at here.
            updateBaseMetaFileWithJarInfoFromTemplateMetaIfAny(metaInBaseZip, metaInTemplateZip);

            zipResourceState.putEntryInObjectSvcsMetaDataMap(entry.getName(), metaInBaseZip);
        }
    }

    /**
     * This method validates the relationships between any two objects in base and template zips and sets the
     * final list of relations through zip resource state
     *
     * @param serviceDetails service name and version details
     * @param zipResourceState zip resource data
     * @throws IOException in case of IO error
     */
    private void validateObjectRelationships(ServiceDetails serviceDetails,
                                             ZipResourceState zipResourceState) throws IOException {
        List<? extends ZipEntry> conflictingSubZipFileEntries = getConflictingEntriesByServiceDetails(serviceDetails,
                zipResourceState.isApp(),
                zipProcessor::getObjectsRelationshipsForObjectServiceByNameAndVersionFromBaseZip,
                zipProcessor::getObjectsRelationshipsForObjectServiceByNameAndVersionFromTemplateZip,
                zipProcessor.getZipBuilder()::getConflictingEntriesBetweenSourceAndTargetEntryList);

        for (ZipEntry entry : conflictingSubZipFileEntries) {
            // The base list is kept whole. A template relationship is added only when no base
            // relationship has the same "name", so on a name clash the base copy wins. For
            // example, base [r1, r2] and template [r2', r3] give [r1, r2, r3].
            JSONArray relationshipsInBaseZip = zipProcessor.getResourceFromBaseZipByEntry(entry, JSONArray::new);
            JSONArray relationshipsInTemplateZip = zipProcessor.getResourceFromTemplateZipByEntry(entry, JSONArray::new);

            List<JSONObject> relationshipsInBothZipsAsList = new ArrayList<>();
            for (int i = 0; i < relationshipsInBaseZip.length(); i++) {
                relationshipsInBothZipsAsList.add(relationshipsInBaseZip.getJSONObject(i));
            }

            List<JSONObject> nonConflictingRelationshipsInTemplateZip = new ArrayList<>();
            populateNonConflictingObjectSvcResourcesInTemplateZip(relationshipsInTemplateZip,
                    relationshipsInBaseZip, nonConflictingRelationshipsInTemplateZip);

            List<JSONObject> finalRelationships = new ArrayList<>();
            finalRelationships.addAll(relationshipsInBothZipsAsList);
            finalRelationships.addAll(nonConflictingRelationshipsInTemplateZip);

            zipResourceState.putEntryInObjectSvcsResourcesNameToDataMap(entry.getName(), finalRelationships);

        }
    }

    /**
     * This method is used to validate the meta of an object and merges its verbs, giving the precedence to
     * template verbs for any conflicting keys
     *
     * @param serviceDetails service name and version details
     * @param zipResourceState zip resource data
     * @throws IOException in case of IO error
     */

    private void validateObjectMeta(ServiceDetails serviceDetails, ZipResourceState zipResourceState) throws IOException {
        // Verbs are merged only when either side has them. Meta without verbs is stored unchanged.
        List<? extends ZipEntry> conflictingSubZipFileEntries = getConflictingEntriesByServiceDetails(serviceDetails,
                zipResourceState.isApp(),
                zipProcessor::getObjectsMetaForObjectServiceByNameAndVersionFromBaseZip,
                zipProcessor::getObjectsMetaForObjectServiceByNameAndVersionFromTemplateZip,
                zipProcessor.getZipBuilder()::getConflictingEntriesBetweenSourceAndTargetEntryList);
        // The service's own Meta.json under Services/_ObjectServices/<name>/<version>/ is
        // excluded, so this step never stores that file in the meta map.
        String objectSvcMetaLocation = String.format("Services/_ObjectServices/%s/%s/Meta.json",
                serviceDetails.getServiceName(),
                serviceDetails.getServiceVersion());
        conflictingSubZipFileEntries = conflictingSubZipFileEntries.stream()
                .filter(zipEntry -> !objectSvcMetaLocation.equals(zipEntry.getName())).collect(Collectors.toList());
        for (ZipEntry entry : conflictingSubZipFileEntries) {
            JSONObject metaInBaseZip = zipProcessor.getResourceFromBaseZipByEntry(entry, JSONObject::new);
            JSONObject metaInTemplateZip = zipProcessor.getResourceFromTemplateZipByEntry(entry, JSONObject::new);

            if (metaInBaseZip.has("verbs") || metaInTemplateZip.has("verbs")) {
                mergeVerbsInBaseMetaWithTemplateMeta(metaInBaseZip, metaInTemplateZip);
            }

            zipResourceState.putEntryInObjectSvcsMetaDataMap(entry.getName(), metaInBaseZip);
        }
    }
    /**
     * identify the data storage services in the base and template packages, and those present in the
     * template package only
     * @param zipResourceState zip resource data
     * @throws IOException in case of IO error
     */
	protected void validateDataStorageServices(ZipResourceState zipResourceState) throws IOException {
		// Base entries are scanned first because the template-only check below reads the base set.
		// Reversing the loops would mark shared storage services as template-only.
		List<? extends ZipEntry> basePkgEntries=zipProcessor.getZipBuilder().getBaseZipFileEntries()
				.stream().filter(entry -> entry.getName().contains("_ObjectServices"))
				.filter(entry -> entry.getName().contains("default.json"))
				.collect(Collectors.toList());
		List<? extends ZipEntry> templatePkgEntries=zipProcessor.getZipBuilder().getTemplateZipFileEntries()
				.stream().filter(entry -> entry.getName().contains("_ObjectServices"))
				.filter(entry -> entry.getName().contains("default.json"))
				.collect(Collectors.toList());
		
			for(ZipEntry entry:basePkgEntries) {
				JSONObject defaultJson = zipProcessor.getResourceFromBaseZipByEntry(entry, JSONObject::new);   
				// A service counts as a data storage service only when its default.json has type
				// "SAAS". A missing type is not counted.
				if("SAAS".equals(defaultJson.optString("type"))) {
					// Index 2 is the object service directory name, e.g. "store1" in
					// "Services/_ObjectServices/store1/1.0/default.json".
					String entryName = entry.getName().split("/")[2];
					zipResourceState.putEntryInStorageObjSvcsInBaseSet(entryName);
					 zipResourceState.putEntryInStorageObjSvcsSet(entryName);
				}
			}
			for(ZipEntry entry:templatePkgEntries) {
				JSONObject defaultJson = zipProcessor.getResourceFromTemplateZipByEntry(entry, JSONObject::new);
				if("SAAS".equals(defaultJson.optString("type"))) {
					String entryName = entry.getName().split("/")[2];
					zipResourceState.putEntryInStorageObjSvcsInTemplateSet(entryName);
					 zipResourceState.putEntryInStorageObjSvcsSet(entryName);
					 
					 Set<String> dataStorageSvcsInBase=zipResourceState.getStorageObjSvcsInBaseSet();								
					 if(!dataStorageSvcsInBase.contains(entryName)) {
						 zipResourceState.putEntryInStorageObjSvcsInTemplateOnlySet(entryName);
					 }
				}
			}
	}

    /**
     * This method is used to validate fields of the object service and the final  list of fields is set through Zip Resource State
     * @param serviceDetails service name and version details
     * @param zipResourceState zip resource data
     * @throws IOException in case of IO error
     */
    private void validateObjectFields(ServiceDetails serviceDetails, ZipResourceState zipResourceState) throws IOException {
        List<? extends ZipEntry> conflictingSubZipFileEntries = getConflictingEntriesByServiceDetails(serviceDetails,
                zipResourceState.isApp(),
                zipProcessor::getObjectsFieldsForObjectServiceByNameAndVersionFromBaseZip,
                zipProcessor::getObjectsFieldsForObjectServiceByNameAndVersionFromTemplateZip,
                zipProcessor.getZipBuilder()::getConflictingEntriesBetweenSourceAndTargetEntryList);

        for (ZipEntry entry : conflictingSubZipFileEntries) {
            JSONArray fieldsInBaseZip = zipProcessor.getResourceFromBaseZipByEntry(entry, JSONArray::new);
            JSONArray fieldsInTemplateZip = zipProcessor.getResourceFromTemplateZipByEntry(entry, JSONArray::new);

            List<JSONObject> conflictingFieldsInBothZips = new ArrayList<>();
            List<JSONObject> nonConflictingFieldsInBaseZip = new ArrayList<>();
            populateConflictingAndNonConflictingObjectFieldsInBaseZip(fieldsInBaseZip, fieldsInTemplateZip,
                    conflictingFieldsInBothZips, nonConflictingFieldsInBaseZip);

            List<JSONObject> nonConflictingFieldsInTemplateZip = new ArrayList<>();
            populateNonConflictingObjectSvcResourcesInTemplateZip(fieldsInTemplateZip, fieldsInBaseZip,
                    nonConflictingFieldsInTemplateZip);

            // Any field with the same name but a different dataType aborts the merge. Every such
            // field is listed, not just the first. ZipEntry.toString() gives the entry name.
            if (conflictingFieldsInBothZips.size() != 0) {
                StringBuilder builder = new StringBuilder();

                for (JSONObject obj : conflictingFieldsInBothZips) {
                    builder.append(obj.toString(4));
                }
                throw new IllegalStateException("Object service fields have been modified. "
                        + "\n" + "Conflict location: " + entry.toString() + "\n" +
                        "Conflicting fields from base zip are: \n" + builder.toString());
            }

            /* Added fields in base zip & template zip will be included in final list and
               if a field was removed in template zip still we preserve it
             */
            List<JSONObject> finalFields = new ArrayList<>();
            // When a name exists in both packages with the same dataType, the base copy is the one
            // kept.
            finalFields.addAll(nonConflictingFieldsInTemplateZip);
            finalFields.addAll(nonConflictingFieldsInBaseZip);
            zipResourceState.putEntryInObjectSvcsResourcesNameToDataMap(entry.getName(), finalFields);
        }
    }

    /**
     * Returns the index of the first element whose searchKey string equals the one in reqObject,
     * or -1 if there is none. getString throws JSONException when the key is missing or not a
     * string on either side.
     */
    private int findJSONObjectInJSONArray(JSONArray array, String searchKey, JSONObject reqObject) {
        for (int index = 0; index < array.length(); index++) {
            JSONObject tempObject = array.getJSONObject(index);
            if (reqObject.getString(searchKey).equals(tempObject.getString(searchKey))) {
                return index;
            }
        }
        return -1;
    }

    private void populateConflictingAndNonConflictingObjectFieldsInBaseZip(JSONArray fieldsInBaseZip,
                                                                           JSONArray fieldsInTemplateZip,
                                                                           List<JSONObject> conflictingFieldsInBothZips,
                                                                           List<JSONObject> nonConflictingFieldsInBaseZip) {
        for (int i = 0; i < fieldsInBaseZip.length(); i++) {
            JSONObject baseField = fieldsInBaseZip.getJSONObject(i);
            // Example conflict: base {"name":"age","dataType":"string"} against template
            // {"name":"age","dataType":"number"} yields dataType "string (Base) / number
            // (Template)".
            int objectIndex = findJSONObjectInJSONArray(fieldsInTemplateZip, "name", baseField);
            if (objectIndex >= 0) {
                JSONObject templateField = fieldsInTemplateZip.getJSONObject(objectIndex);
                if (baseField.getString("dataType").equals(templateField.getString("dataType"))) {
                    nonConflictingFieldsInBaseZip.add(baseField);
                } else {
                    JSONObject conflictObject = new JSONObject();
                    conflictObject.put("name", baseField.getString("name"));
                    conflictObject.put("dataType", baseField.getString("dataType") + " (Base) / " + templateField.getString("dataType") + " (Template)");
                    conflictingFieldsInBothZips.add(conflictObject);
                }
            } else {
                nonConflictingFieldsInBaseZip.add(baseField);
            }
        }
    }

    /**
     * Matching is only by "name". Template entries whose name exists in base are dropped whatever
     * their other attributes.
     */
    private void populateNonConflictingObjectSvcResourcesInTemplateZip(JSONArray resourcesInTemplateZip,
                                                                       JSONArray resourcesInBaseZip,
                                                                       List<JSONObject> nonConflictingResourceListInTemplateZip) {
        for (int i = 0; i < resourcesInTemplateZip.length(); i++) {
            JSONObject templateField = resourcesInTemplateZip.getJSONObject(i);
            int objectIndex = findJSONObjectInJSONArray(resourcesInBaseZip, "name", templateField);
            if (objectIndex == -1) {
                nonConflictingResourceListInTemplateZip.add(templateField);
            }
        }
    }

    /**
     * The same isApp flag is passed to both lookups. The third function decides which entries of
     * the two lists count as conflicting.
     */
    private List<? extends ZipEntry> getConflictingEntriesByServiceDetails(ServiceDetails serviceDetails,
                                                                           boolean isApp,
                                                                           BiFunction<ServiceDetails, Boolean, List<? extends ZipEntry>>
                                                                                   getResourceFromBaseZipFunction,
                                                                           BiFunction<ServiceDetails, Boolean, List<? extends ZipEntry>> getResourceFromTemplateZipFunction,
                                                                           BiFunction<List<? extends ZipEntry>, List<? extends ZipEntry>, List<? extends ZipEntry>> getConflictingResourceFunction) {
        List<? extends ZipEntry> baseZipObjectSvcResources = getResourceFromBaseZipFunction.apply(serviceDetails, isApp);
        List<? extends ZipEntry> templateZipObjectSvcResources = getResourceFromTemplateZipFunction.apply(serviceDetails,
                isApp);

        return getConflictingResourceFunction.apply(baseZipObjectSvcResources, templateZipObjectSvcResources);
    }

    /**
     * This method is used to merge verbs in base meta with verbs in template meta
     *
     * @param metaInBaseZip     meta in base zip
     * @param metaInTemplateZip meta in template zip
     */
    private void mergeVerbsInBaseMetaWithTemplateMeta(JSONObject metaInBaseZip,
                                                      JSONObject metaInTemplateZip) {
        // The template wins for verb keys present in both. Example: base {get:a, put:b} with
        // template {get:c} gives {get:c, put:b}. getString requires verb values to be strings.
        JSONObject baseVerbs = metaInBaseZip.has("verbs") ? metaInBaseZip.getJSONObject("verbs") : new JSONObject();
        JSONObject templateVerbs = metaInTemplateZip.has("verbs") ?
                metaInTemplateZip.getJSONObject("verbs") :
                new JSONObject();

        List<String> baseVerbsKeyList = new ArrayList<>(baseVerbs.keySet());
        List<String> templateVerbsKeyList = new ArrayList<>(templateVerbs.keySet());

        List<String> nonConflictingBaseVerbsKeyList = baseVerbsKeyList.stream().filter(key -> !templateVerbsKeyList.contains(key)).collect(Collectors.toList());

        JSONObject finalVerbs = new JSONObject();
        for (String key : templateVerbsKeyList) {
            finalVerbs.put(key, templateVerbs.getString(key));
        }

        for (String key : nonConflictingBaseVerbsKeyList) {
            finalVerbs.put(key, baseVerbs.getString(key));
        }

        // Replaces the verbs in place in the base meta object that the caller then stores.
        metaInBaseZip.put("verbs", finalVerbs);
    }

    private void updateBaseMetaFileWithDataAdapterInfoFromTemplateIfAny(ServiceDetails serviceDetails,
                                                                           JSONObject metaInBaseZip,
                                                                           Optional<JSONObject> baseDataAdapter,
                                                                           Optional<JSONObject> templateDataAdapter) throws MobileFabricException {
        // Update data adapter information from template meta if any
        if (baseDataAdapter.isPresent() && templateDataAdapter.isPresent()
                && !baseDataAdapter.get().getString("name")
                .equals(templateDataAdapter.get().getString("name"))) {
            throw new MobileFabricException("Data adapter type mismatch for Integration service: "
                    + serviceDetails.getServiceName() + " " + serviceDetails.getServiceVersion());
        }
        if (templateDataAdapter.isPresent()) {
            metaInBaseZip.put("dataAdapter", templateDataAdapter.get());
        }
    }

    private void updateBaseMetaFileWithJarInfoFromTemplateMetaIfAny(JSONObject metaInBaseZip,
                                                                       JSONObject metaInTemplateZip) {
        // Update jar information from template meta if any
        JSONArray baseJars = (JSONArray) Optional.ofNullable(metaInBaseZip.optJSONArray("jars"))
                .orElse(new JSONArray());
        JSONArray templateJars = (JSONArray) Optional.ofNullable(metaInTemplateZip.optJSONArray("jars"))
                .orElse(new JSONArray());
        JSONArray finalJars = new JSONArray();
        for (int i = 0; i < templateJars.length(); i++) {
            finalJars.put(templateJars.getJSONObject(i));
        }
        for (int i = 0; i < baseJars.length(); i++) {
            if (findJSONObjectInJSONArray(templateJars, "name", baseJars.getJSONObject(i)) == -1) {
                finalJars.put(baseJars.getJSONObject(i));
            }
        }
        // "jars" is written only when the result is non-empty, so meta with no jars on either side
        // is left without the key.
        if (finalJars.length() > 0) {
            metaInBaseZip.put("jars", finalJars);
        }
    }

    /**
     * Compares every base service with every template service. The first pair with equal names and
     * unequal versions throws. Services that appear in only one package are never rejected here.
     */
    private void validateServicesForDifferentVersions(List<ServiceDetails> serviceListInBaseZip,
                                                         List<ServiceDetails> serviceListInTemplateZip,
                                                         String serviceType) throws MobileFabricException {
        for (ServiceDetails baseSvcDetails : serviceListInBaseZip) {
            for (ServiceDetails tempSvcDetails : serviceListInTemplateZip) {
                if (baseSvcDetails.getServiceName().equals(tempSvcDetails.getServiceName()) &&
                        !baseSvcDetails.getServiceVersion().equals(tempSvcDetails.getServiceVersion())) {
                    throw new MobileFabricException("Unable to merge the zips as input packages contain different versions of the following "
                            + serviceType + " service: "
                            + baseSvcDetails.getServiceName());
                }
            }
        }
    }

}
