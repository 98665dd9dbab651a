/*
 * Rewrites references from one identity service name to another inside the integration and object
 * services of an app package. Each artifact is read from the original archive through
 * ZipReaderService, and the rewritten copy is written into a separate renamed zip via FileHelper.
 * The swap methods walk the filtered service metadata, call the per-artifact rename methods, and
 * collect the names of services where something actually changed. Those names then feed the etag
 * methods, which give each changed service a fresh random etag. The isExtended flag switches every
 * path from the base folders to the matching folders under _Extended.
 */
package com.wellato.console.tools.identityRename;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.wellato.console.tools.util.FileHelper;
import com.wellato.sd.constants.EncodingConstants;
import com.wellato.sd.entity.ConfigParam;
import com.wellato.sd.entity.Endpoint;
import com.wellato.sd.entity.Header;
import com.wellato.sd.entity.Input;
import com.wellato.sd.entity.OData;
import com.wellato.sd.entity.Param;
import com.wellato.sd.entity.Service;
import com.wellato.sd.entity.VerbDefinition;
import com.wellato.sd.entity.marshall.EndpointDeserializer;
import com.wellato.sd.entity.marshall.EndpointSerializer;
import com.wellato.sd.entity.marshall.OperationDeserializer;
import com.wellato.sd.entity.marshall.OperationSerializer;
import com.wellato.sd.entity.meta.IdentityProviderMeta;
import com.wellato.sd.entity.meta.PackageZipMeta;
import com.wellato.sd.entity.meta.ResourceZipMeta;
import com.wellato.sd.services.ZipReaderService;
import com.wellato.sd.util.ObjectMapperUtil;
import com.wellato.zipimport.util.ImportZip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * This class includes helper methods to perform the identity rename
 * on integration and object services and to refresh their etags.
 */
public class IdentityRenameHelper {


    /**
     * Keeps the integration service entries whose name appears in the given list, in the order of
     * the metadata; names in the list that match no service are ignored.
     */
    public List<ResourceZipMeta> getFilteredMetaIntegrationSvcs(PackageZipMeta appMeta, List<String> integrationServicesList) {
        return appMeta.getIntSvcs().stream().
                filter(svc -> integrationServicesList.contains(svc.getName())).
                collect(Collectors.toList());
    }

    /**
     * Applies the same name filtering to the object service entries.
     */
    public List<ResourceZipMeta> getFilteredMetaObjectSvcs(PackageZipMeta appMeta, List<String> objectServicesList) {
        return appMeta.getObjectSvcs().stream().
                filter(svc -> objectServicesList.contains(svc.getName()))
                .collect(Collectors.toList());
    }

    /**
     * Returns the names of integration services in which at least one operation or endpoint
     * reference was rewritten. A service whose files were written back unchanged is not included.
     */
    public Set<String> swapIdentityInIntegration(ImportZip appImportZip, String existingIdentityServiceName, String newIdentityServiceName,
                                                 List<ResourceZipMeta> filteredMetaIntegrationSvcs, String renamedAppPath, ZipReaderService zipReaderService, boolean isExtended) {
        Set<String> modifiedSvcNames = new HashSet<>();
        filteredMetaIntegrationSvcs.forEach(svc -> {
            boolean isIntegrationOperationModified = renameIdentityInIntegrationOperations(existingIdentityServiceName, newIdentityServiceName, appImportZip, renamedAppPath, svc, zipReaderService, isExtended);
            boolean isIntegrationEndpointModified = false;
            // Endpoints are only rewritten for base services; for extended services only the
            // operations are processed.
            if (!isExtended) {
                isIntegrationEndpointModified = renameIdentityInIntegrationEndpoints(existingIdentityServiceName, newIdentityServiceName, appImportZip, renamedAppPath, svc, zipReaderService, isExtended);
            }
            if (isIntegrationOperationModified || isIntegrationEndpointModified)
                modifiedSvcNames.add(svc.getName());
        });
        return modifiedSvcNames;
    }

    public Set<String> swapIdentityInObjects(ImportZip appImportZip, String existingIdentityServiceName, String newIdentityServiceName, List<ResourceZipMeta> filteredMetaObjectSvcs,
                                             String renamedAppPath, ZipReaderService zipReaderService, boolean isExtended) {
        Set<String> modifiedSvcNames = new HashSet<>();
        filteredMetaObjectSvcs.forEach(svc -> {
            // Both the endpoint rename and the verb rename run for every object service. A service
            // counts as modified if either of them reports a change.
            boolean isEnhancedIdentityModified = renameIdentityInObjectEndpoints(existingIdentityServiceName, newIdentityServiceName, appImportZip, renamedAppPath, svc, zipReaderService, isExtended);
            boolean isBackendTokenModified = renameIdentityInObjectVerbs(existingIdentityServiceName, newIdentityServiceName, appImportZip, renamedAppPath, svc, zipReaderService, isExtended);
            if (isEnhancedIdentityModified || isBackendTokenModified) {
                modifiedSvcNames.add(svc.getName());
            }
        });
        return modifiedSvcNames;
    }


    protected boolean renameIdentityInIntegrationOperations(String existingIdentityServiceName, String newIdentityServiceName,
                                                            ImportZip appImportZip, String renamedAppPath, ResourceZipMeta svc, ZipReaderService zipReaderService, boolean isExtended) {
        try {
            // Artifacts are addressed as name/version within the chosen folder, e.g. a service
            // Orders at version 1.0 gives Orders/1.0.
            String serviceBasePath = String.format("%s/%s", svc.getName(), svc.getVersion());
            String zipFolderName = isExtended ? "_Extended/_Integration" : "_Integration";
            List<String> operationNames = zipReaderService.getSvcArtifactNamesBySvcTypeAndArtifactType(appImportZip, serviceBasePath, zipFolderName, "Operations");
            // The type of the new identity service is looked up once per service and copied into
            // identityProviderType wherever the provider is switched.
            IdentityProviderMeta identityMeta = zipReaderService.getIdentityProviderMeta(appImportZip, newIdentityServiceName);
            String newIdentityType = identityMeta.getType();
            boolean isModified = false;
            for (String operationName : operationNames) {
                byte[] operationBytes = zipReaderService.getSvcArtifactContentBySvcTypeAndArtifactType(appImportZip, serviceBasePath, zipFolderName, "Operations", operationName);
                Service operation = OperationDeserializer.deserializeOperation(operationBytes);
                // Only config params named identityProvider whose value equals the old name
                // exactly are changed. Because findFirst short-circuits the lazy stream, peek
                // renames at most the first such param.
                final Optional<ConfigParam> isIdentityProviderModified = operation.getServiceConfig().getServiceConfig().stream().filter(configParam -> "identityProvider".equals(configParam.getName())).
                        filter(configParam -> configParam.getValue().equals(existingIdentityServiceName)).
                        peek(configParam -> configParam.setValue(newIdentityServiceName)).
                        findFirst();

                // The provider type is updated only when the provider itself was switched, and
                // then every identityProviderType param gets the new type.
                if (isIdentityProviderModified.isPresent())
                    operation.getServiceConfig().getServiceConfig().stream().filter(configParam -> "identityProviderType".equals(configParam.getName()))
                            .forEach(configParam -> configParam.setValue(newIdentityType));

                boolean isInputParamModified = false;
                List<Param> params = operation.getServiceInput().getParams();
                // Input param source values are matched as substrings, and String.replace rewrites
                // every occurrence. For example, with old name IdpA and new name IdpB, a source
                // value of identity.IdpA.profile becomes identity.IdpB.profile.
                for (Param param : params) {
                    if (param.getSourceValue().contains(existingIdentityServiceName)) {
                        param.setSourceValue(param.getSourceValue().replace(existingIdentityServiceName, newIdentityServiceName));
                        isInputParamModified = true;
                    }
                }
                List<Header> headers = operation.getServiceInput().getHeaders();
                // Header params are scanned the same way and share the modified flag with the
                // input params.
                for (Header refHeader : headers) {
                    List<Param> paramList = refHeader.getParam();
                    for (Param param : paramList) {
                        if (param.getSourceValue().contains(existingIdentityServiceName)) {
                            param.setSourceValue(param.getSourceValue().replace(existingIdentityServiceName, newIdentityServiceName));
                            isInputParamModified = true;
                        }
                    }
                }

                // Each operation is serialized and written back to the renamed zip whether or not
                // anything changed, under Apps/folder/name/version/Operations/operation.
                ByteArrayOutputStream operationXML = OperationSerializer.serialize(operation);
                editFileInZip(renamedAppPath, String.format("%s/%s/%s/%s/%s", "Apps", zipFolderName, serviceBasePath, "Operations", operationName),
                        new String(operationXML.toByteArray(), EncodingConstants.UTF_8));
                // The flag accumulates across operations, so one changed operation marks the whole
                // service as modified.
                isModified = isModified || isIdentityProviderModified.isPresent() || isInputParamModified;
            }
            return isModified;
        } catch (Exception e) {
            // Any failure, such as a missing artifact or a parse error, is rethrown unchecked.
            // This aborts the surrounding forEach and the rest of the rename.
            throw new RuntimeException(e);
        }
    }

    protected boolean renameIdentityInIntegrationEndpoints(String existingIdentityServiceName, String newIdentityServiceName, ImportZip appImportZip,
                                                           String renamedAppPath, ResourceZipMeta svc, ZipReaderService zipReaderService, boolean isExtended) {
        boolean isModified = false;
        try {
            IdentityProviderMeta identityMeta = zipReaderService.getIdentityProviderMeta(appImportZip, newIdentityServiceName);
            String newIdentityType = identityMeta.getType();
            String zipFolderName = isExtended ? "_Extended/_Integration" : "_Integration";
            // The endpoint definition is read from name/version/Endpoints/default.xml within the
            // integration folder.
            String endpointsFilePath = String.format("%s/%s/%s", svc.getName(), svc.getVersion(), "Endpoints");
            byte[] endpointBytes = zipReaderService.getFileContent(appImportZip, endpointsFilePath, zipFolderName, "default.xml");
            Endpoint endpoint = EndpointDeserializer.deserializeEndpoint(endpointBytes);
            Map<String, String> config = endpoint.getConfig();
            String identityProviderType = config.get("identityProviderType");
            String identityProvider = config.get("identityProvider");
            // Both config keys must be present and non-blank, and the provider must equal the old
            // name exactly; otherwise the config is left as it was.
            if (StringUtils.isNotBlank(identityProviderType) && StringUtils.isNotBlank(identityProvider)) {
                if (existingIdentityServiceName.equals(identityProvider)) {
                    config.put("identityProviderType", newIdentityType);
                    config.put("identityProvider", newIdentityServiceName);
                    isModified = true;
                }
            }
            // The endpoint file is rewritten even when nothing changed, matching the operations
            // handling.
            ByteArrayOutputStream endpointXML = EndpointSerializer.serialize(endpoint);
            String modifiedEndpointsFilePath = String.format("%s/%s/%s/%s", "Apps", zipFolderName, endpointsFilePath, "default.xml");
            editFileInZip(renamedAppPath, modifiedEndpointsFilePath, new String(endpointXML.toByteArray(), EncodingConstants.UTF_8));
            return isModified;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected boolean renameIdentityInObjectVerbs(String existingIdentityServiceName, String newIdentityServiceName, ImportZip appImportZip,
                                                  String renamedAppPath, ResourceZipMeta svc, ZipReaderService zipReaderService, boolean isExtended) {
        try {
            boolean isModified = false;
            String serviceBasePath = String.format("%s/%s", svc.getName(), svc.getVersion());
            // Object service artifacts live under _ObjectServices, or under
            // _Extended/_ObjectServices for extended services.
            String zipFolderName = isExtended ? "_Extended/_ObjectServices" : "_ObjectServices";
            // Extended and base services use separate reader calls to list objects, verb files and
            // verb content, all chosen by the same flag.
            List<String> objects = isExtended ? zipReaderService.getExtendedObjectNamesByObjectSvcName(appImportZip, serviceBasePath) :
                    zipReaderService.getObjectNamesByObjectSvcName(appImportZip, serviceBasePath);
            for (String objectName : objects) {
                List<String> verbMappingFileNames = isExtended ? zipReaderService.getExtendedOperationNamesBySvcAndObjectName(appImportZip, serviceBasePath, objectName)
                        : zipReaderService.getOperationNamesBySvcAndObjectName(appImportZip, serviceBasePath, objectName);
                for (String verbFileName : verbMappingFileNames) {
                    VerbDefinition verbDefinition = isExtended ? zipReaderService.getExtendedOperationContentBySvcObjectAndOperationName(appImportZip, serviceBasePath, objectName, verbFileName)
                            : zipReaderService.getOperationContentBySvcObjectAndOperationName(appImportZip, serviceBasePath, objectName, verbFileName);
                    Optional<Input> isParamModified = Optional.empty();
                    Optional<OData> isODataParamModified = Optional.empty();
                    // getMapping.json keeps its test values in the OData entries, while every
                    // other verb file keeps them in the inputs.
                    if (verbFileName.equals("getMapping.json")) {
                        // Unlike findFirst, reduce consumes the whole stream, so peek rewrites
                        // every matching entry. The result is present if at least one entry
                        // matched.
                        isODataParamModified = verbDefinition.getOperationConfig().getOdata().stream()
                                .filter(odataInput -> odataInput.getTestValue().contains(existingIdentityServiceName)).
                                        peek(oDataInput -> oDataInput.setTestValue(oDataInput.getTestValue().replace(existingIdentityServiceName, newIdentityServiceName))).
                                        reduce((first, next) -> first);
                    } else {
                        isParamModified = verbDefinition.getOperationConfig().getInputs().stream()
                                .filter(input -> input.getTestValue().contains(existingIdentityServiceName)).
                                        peek(input -> input.setTestValue(input.getTestValue().replace(existingIdentityServiceName, newIdentityServiceName))).reduce((first, next) -> first);

                    }
                    // The verb definition is written back as indented JSON to
                    // Apps/folder/name/version/object/Operations/verb file, whether changed or
                    // not.
                    ObjectMapper objectMapper = ObjectMapperUtil.getDefaultObjectMapper();
                    objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
                    editFileInZip(renamedAppPath, String.format("%s/%s/%s/%s/%s/%s", "Apps", zipFolderName, serviceBasePath, objectName, "Operations", verbFileName), objectMapper.writeValueAsString(verbDefinition));
                    // One changed verb file in any object is enough to mark the whole object
                    // service as modified.
                    isModified = isModified || isParamModified.isPresent() || isODataParamModified.isPresent();
                }
            }
            return isModified;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected boolean renameIdentityInObjectEndpoints(String existingIdentityServiceName, String newIdentityServiceName, ImportZip appImportZip,
                                                      String renamedAppPath, ResourceZipMeta objSvc, ZipReaderService zipReaderService, boolean isExtended) {
        boolean isModified = false;
        try {
            String serviceBasePath = String.format("%s/%s", objSvc.getName(), objSvc.getVersion());
            String zipFolderName = isExtended ? "_Extended/_ObjectServices" : "_ObjectServices";
            // An object service with no _Endpoints artifacts is skipped entirely and reports no
            // change.
            List<String> endpointNames = zipReaderService.getSvcArtifactNamesBySvcTypeAndArtifactType(appImportZip, serviceBasePath, zipFolderName, "_Endpoints");
            if (endpointNames.size() != 0) {
                IdentityProviderMeta identityMeta = zipReaderService.getIdentityProviderMeta(appImportZip, newIdentityServiceName);
                String newIdentityType = identityMeta.getType();
                String endpointsFilePath = String.format("%s/%s/%s", objSvc.getName(), objSvc.getVersion(), "_Endpoints");
                byte[] endpointsFileContent = zipReaderService.getFileContent(appImportZip, endpointsFilePath, zipFolderName, "default.json");
                // default.json is parsed with org.json; optJSONObject returns null when config is
                // missing, so the config block is then skipped.
                JSONObject endpointsContent = new JSONObject(new String(endpointsFileContent));
                JSONObject config = endpointsContent.optJSONObject("config");
                if (config != null) {
                    // optString returns an empty string for absent keys, which the blank check
                    // below rejects.
                    String identityProviderType = config.optString("identityProviderType");
                    String identityProvider = config.optString("identityProvider");
                    if (StringUtils.isNotBlank(identityProviderType) && StringUtils.isNotBlank(identityProvider)) {
                        if (existingIdentityServiceName.equals(identityProvider)) {
                            config.put("identityProviderType", newIdentityType);
                            config.put("identityProvider", newIdentityServiceName);
                            isModified = true;
                        }
                    }
                    // The file is written back only when a config object exists, whether or not
                    // the provider matched.
                    String modifiedEndpointsFilePath = String.format("%s/%s/%s/%s", "Apps", zipFolderName, endpointsFilePath, "default.json");
                    editFileInZip(renamedAppPath, modifiedEndpointsFilePath, endpointsContent.toString());
                }
            }
            return isModified;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Mutates the service entries in place, giving each one named in modifiedSvcNames a new random
     * UUID etag. It returns a list holding the same entry objects in their original order.
     */
    public List<ResourceZipMeta> fetchUpdatedEtagIntgSvcs(PackageZipMeta appMeta, Set<String> modifiedSvcNames) {
        final List<ResourceZipMeta> newAppMetaIntSvcs = appMeta.getIntSvcs().stream().map(svc -> {
            if (modifiedSvcNames.contains(svc.getName())) {
                svc.setEtag(UUID.randomUUID().toString());
            }
            return svc;
        }).collect(Collectors.toList());
        return newAppMetaIntSvcs;
    }

    /**
     * Applies the same etag refresh to the object service entries.
     */
    public List<ResourceZipMeta> fetchUpdatedEtagObjSvcs(PackageZipMeta appMeta, Set<String> modifiedSvcNames) {
        final List<ResourceZipMeta> newAppMetaObjSvcs = appMeta.getObjectSvcs().stream().map(svc -> {
            if (modifiedSvcNames.contains(svc.getName())) {
                svc.setEtag(UUID.randomUUID().toString());
            }
            return svc;
        }).collect(Collectors.toList());
        return newAppMetaObjSvcs;
    }


    /**
     * All writes go through here, so an IOException from FileHelper surfaces as a
     * RuntimeException. The rename methods wrap it a second time in their own catch.
     */
    protected void editFileInZip(String zipPath, String pathOfFileToReplace, String fileContent) {
        try {
            FileHelper.createOrEditAFileInZip(zipPath, pathOfFileToReplace, fileContent);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
