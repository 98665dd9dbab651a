/*
 * Updates, in each object service of the app, the recorded versions of the other services it
 * refers to. handle walks every object service listed in the context's app metadata, every object
 * in it and every verb file of that object. It reads content from the downloaded zip under the old
 * version path "<service>/<oldVersion>" and writes edited copies into the output zip under
 * "<resourceType>/_ObjectServices/<service>/<newVersion>/...". Verb definitions get a new
 * serviceVersion, and workflow service references in Fields.json and Meta.json get a new version,
 * all looked up by service name in the shared upgrade map. Verb files without backend metadata are
 * not written here, so the output zip keeps whatever it already holds for them.
 */
package com.wellato.console.tools.upgradeAppVersion;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.wellato.console.tools.util.ConsoleLogger;
import com.wellato.sd.entity.VerbDefinition;
import com.wellato.sd.entity.meta.ResourceZipMeta;
import com.wellato.sd.services.ZipReaderService;
import com.wellato.sd.util.ObjectMapperUtil;
import com.wellato.zipimport.util.ImportZip;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectServiceUpgradeHandler extends BaseServiceHandler {

    /**
     * File names read and rewritten inside each object's folder.
     */
    public static final String FIELDS_JSON_FILE_NAME = "Fields.json";
    public static final String META_JSON_FILE_NAME = "Meta.json";

    public ObjectServiceUpgradeHandler(UpgradeVersionContext upgradeVersionContext) {
        super(upgradeVersionContext);
    }

    @Override
    public void handle() {
        UpgradeVersionContext upgradeVersionContext = getUpgradeVersionContext();

        Map<String, String> serviceUpgradeMap = upgradeVersionContext.getServiceUpgradeMap();
        ZipReaderService zipReaderService = upgradeVersionContext.getZipReaderService();
        ImportZip downloadedAppZip = upgradeVersionContext.getDownloadedAppZip();
        // Track the service, object and verb being processed so the error message can name where a
        // failure happened; each stays null until reached.
        String currentObjSvc = null, currentObj = null, currentVerb = null;
        try {
            List<ResourceZipMeta> objectSvcResourceMeta = upgradeVersionContext.getAppServicesMeta().getObjectSvcs();
            for (ResourceZipMeta resourceZipMeta : objectSvcResourceMeta) {
                String oldVersion = resourceZipMeta.getVersion();
                // New version of this object service itself, used for the output folder; the
                // version from the metadata is the old one, used to read from the downloaded zip.
                String newVersion = serviceUpgradeMap.get(resourceZipMeta.getName());
                // For service "Orders" at version "1.0" the base path is "Orders/1.0".
                String serviceBasePath = String.format("%s/%s", resourceZipMeta.getName(), oldVersion);

                currentObjSvc = serviceBasePath;

                List<String> objects = zipReaderService.getObjectNamesByObjectSvcName(downloadedAppZip, serviceBasePath);
                for (String objectName : objects) {
                    currentObj = objectName;

                    List<String> verbMappingFileNames = zipReaderService.getOperationNamesBySvcAndObjectName(downloadedAppZip, serviceBasePath, objectName);
                    for (String verbFileName : verbMappingFileNames) {
                        currentVerb = verbFileName;

                        upgradeVerbDefinition(resourceZipMeta, serviceBasePath, objectName, verbFileName, newVersion);
                    }
                    // Cleared so a failure in Fields.json or Meta.json is not reported against the
                    // last verb.
                    currentVerb = null;
                    // Fields and Meta are rewritten once per object, after all of its verbs.
                    upgradeInFields(resourceZipMeta, serviceBasePath, objectName, newVersion);
                    upgradeInMeta(resourceZipMeta, serviceBasePath, objectName, newVersion);
                }
            }
        } catch (Exception e) {
            // Example: a failure in object "Item" of "Orders/1.0" outside any verb gives "Failed
            // to upgrade version information in service 'Orders/1.0', in object 'Item'. Reason : "
            // followed by the cause message.
            StringBuilder builder = new StringBuilder();
            builder.append("Failed to upgrade version information");
            Optional.ofNullable(currentObjSvc).ifPresent(objSvc -> builder.append(String.format(" in service '%s'", objSvc)));
            Optional.ofNullable(currentObj).ifPresent(objName -> builder.append(String.format(", in object '%s'", objName)));
            Optional.ofNullable(currentVerb).ifPresent(verb -> builder.append(String.format(", in verb '%s'", verb)));
            builder.append(". Reason : \n");
            builder.append(e.getMessage());
            throw new RuntimeException(builder.toString());
        }
    }

    @Override
    protected void upgradeStatusMessage() {
        ConsoleLogger.log("Checking for associated services version in Object Services...");
    }

    protected void upgradeInFields(ResourceZipMeta resourceZipMeta, String serviceBasePath, String objectName, String newVersion)
            throws Exception {
        UpgradeVersionContext upgradeVersionContext = getUpgradeVersionContext();
        ZipReaderService zipReaderService = upgradeVersionContext.getZipReaderService();
        ImportZip downloadedAppZip = upgradeVersionContext.getDownloadedAppZip();
        Map<String, String> upgradeMap = upgradeVersionContext.getServiceUpgradeMap();

        // Fields.json is read from folder "<service>/<oldVersion>/<object>" of the _ObjectServices
        // area of the downloaded zip.
        byte[] fieldsContent = zipReaderService
            .getFileContent(downloadedAppZip, String.format("%s/%s", serviceBasePath, objectName),
                    "_ObjectServices", FIELDS_JSON_FILE_NAME);
        // The content is decoded as UTF-8 and must be a JSON array; an element that is not an
        // object makes getJSONObject throw.
        JSONArray fieldsJson = new JSONArray(new String(fieldsContent, StandardCharsets.UTF_8));

        // Only fields whose dataType is exactly "workflow state" and that carry
        // fieldProperties.workflowsvcs are changed. The stored service name selects the new
        // version, and a missing name makes getString throw.
        IntStream.range(0, fieldsJson.length()).mapToObj(fieldsJson::getJSONObject).filter(field ->
                field.has("dataType")).filter(field -> "workflow state".equals(field.getString("dataType"))).
                forEach(field -> {
                    JSONObject fieldProperties = field.optJSONObject("fieldProperties");
                    Optional.ofNullable(fieldProperties).ifPresent(fieldData -> {
                        JSONObject workflowSvc = fieldData.optJSONObject("workflowsvcs");
                        Optional.ofNullable(workflowSvc).ifPresent(workflow -> {
                            String svcName = workflow.getString("name");
                            String associatedSvcNewVersion = upgradeMap.get(svcName);
                            // When the map has no entry for the name, put receives null, which
                            // org.json treats as removing the version key.
                            workflow.put("version", associatedSvcNewVersion);
                        });
                    });
                });

        // The whole array is written back, indented four spaces, under the new version folder even
        // if no field changed.
        editFileInZip(
                upgradeVersionContext.getOutputUpgradeZipPath(),
                String.format("%s/%s/%s/%s/%s",
                        upgradeVersionContext.getResourceType(),
                        "_ObjectServices",
                        String.format("%s/%s", resourceZipMeta.getName(), newVersion),
                        objectName, FIELDS_JSON_FILE_NAME),
                fieldsJson.toString(4));
    }

    protected void upgradeInMeta(ResourceZipMeta resourceZipMeta, String serviceBasePath, String objectName, String newVersion)
            throws Exception {
        UpgradeVersionContext upgradeVersionContext = getUpgradeVersionContext();
        ZipReaderService zipReaderService = upgradeVersionContext.getZipReaderService();
        ImportZip downloadedAppZip = upgradeVersionContext.getDownloadedAppZip();
        Map<String, String> upgradeMap = upgradeVersionContext.getServiceUpgradeMap();

        byte[] metaContent = zipReaderService
            .getFileContent(downloadedAppZip, String.format("%s/%s", serviceBasePath, objectName),
                    "_ObjectServices", META_JSON_FILE_NAME);

        // Meta.json must be a JSON object; only entityProperties.workflowsvcs is updated, with the
        // same name lookup as for the fields.
        JSONObject metaJson = new JSONObject(new String(metaContent));
        JSONObject entityProperties = metaJson.optJSONObject("entityProperties");
        Optional.ofNullable(entityProperties).ifPresent(entityData -> {
            JSONObject workflowSvc = entityData.optJSONObject("workflowsvcs");
            Optional.ofNullable(workflowSvc).ifPresent(workflow -> {
                String svcName = workflow.getString("name");
                String associatedSvcNewVersion = upgradeMap.get(svcName);
                workflow.put("version", associatedSvcNewVersion);
            });
        });

        // Written back indented four spaces to the Meta.json of the object under the new version
        // folder, changed or not.
        editFileInZip(
                upgradeVersionContext.getOutputUpgradeZipPath(),
                String.format("%s/%s/%s/%s/%s",
                        upgradeVersionContext.getResourceType(),
                        "_ObjectServices",
                        String.format("%s/%s", resourceZipMeta.getName(), newVersion),
                        objectName, META_JSON_FILE_NAME),
                metaJson.toString(4));
    }

    protected void upgradeVerbDefinition(ResourceZipMeta resourceZipMeta, String serviceBasePath, String objectName,
                                         String verbFileName, String newVersion)
            throws Exception {
        UpgradeVersionContext upgradeVersionContext = getUpgradeVersionContext();
        ZipReaderService zipReaderService = upgradeVersionContext.getZipReaderService();
        ImportZip downloadedAppZip = upgradeVersionContext.getDownloadedAppZip();
        Map<String, String> serviceUpgradeMap = upgradeVersionContext.getServiceUpgradeMap();

        // The verb is read through the zip reader as a VerbDefinition; its operation config must
        // be non-null or the next call throws.
        VerbDefinition verbDefinition = zipReaderService
                .getOperationContentBySvcObjectAndOperationName(downloadedAppZip, serviceBasePath, objectName, verbFileName);

        Map<String, Object> backendMeta = verbDefinition.getOperationConfig()
                .getBackendMeta();
        Optional<Map<String, Object>> opBackendMeta = Optional.ofNullable(backendMeta);
        // Verbs without backend metadata are skipped and nothing is written for them.
        if (opBackendMeta.isPresent()) {

            // serviceName must hold a String or the cast throws; the map's version for it is
            // stored under serviceVersion, null when the name is absent.
            String associatedSvcName = (String)backendMeta.get("serviceName");
            String associatedSvcNewVersion = serviceUpgradeMap.get(associatedSvcName);
            backendMeta.put("serviceVersion", associatedSvcNewVersion);

            ObjectMapper objectMapper = ObjectMapperUtil.getDefaultObjectMapper();
            objectMapper.enable(SerializationFeature.INDENT_OUTPUT);

            // The whole definition is serialized as indented JSON to
            // "<resourceType>/_ObjectServices/<service>/<newVersion>/<object>/Operations/<verbFile>".
            editFileInZip(
                    upgradeVersionContext.getOutputUpgradeZipPath(),
                    String.format("%s/%s/%s/%s/Operations/%s",
                            upgradeVersionContext.getResourceType(),
                            "_ObjectServices",
                            String.format("%s/%s", resourceZipMeta.getName(), newVersion),
                            objectName, verbFileName),
                    objectMapper.writeValueAsString(verbDefinition));
        }
    }
}
