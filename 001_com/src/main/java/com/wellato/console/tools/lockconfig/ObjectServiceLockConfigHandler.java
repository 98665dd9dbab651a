package com.wellato.console.tools.lockconfig;

import com.fasterxml.jackson.core.type.TypeReference;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.sd.ProjectType;
import com.wellato.sd.entity.Field;
import com.wellato.sd.entity.meta.PackageZipMeta;
import com.wellato.sd.entity.meta.ResourceZipMeta;
import com.wellato.sd.entity.meta.ServiceMeta;
import com.wellato.sd.zipimport.ImportResourceState;
import com.wellato.zipimport.util.AppImportZip;
import com.wellato.zipimport.util.ZipFolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The handler class for Lock Config of Object Services
 */
class ObjectServiceLockConfigHandler extends BaseLockConfigHandler {
    /**
     * Matches "objects/<object>/fields" with or without a trailing slash, and locks the fields
     * container itself.
     */
    private final static String FIELDS_PATH_REGEX = "^objects\\/[_a-zA-Z0-9]+\\/fields\\/?$";
    private final static String GENERIC_FIELDS_REGEX = "^objects\\/[_a-zA-Z0-9]+\\/fields\\/\\*$";
    /**
     * "objects/<object>/fields/<field>" locks a single field.
     */
    private final static String SPECIFIC_FIELD_REGEX = "^objects\\/[_a-zA-Z0-9]+\\/fields\\/[_a-zA-Z0-9]+$";
    /**
     * Field names in array paths must be 1 to 50 letters, digits or underscores.
     */
    private final static String FIELD_NAME_REGEX = "^[_a-zA-Z0-9]{1,50}$";

    /**
     * Base Constructor
     * Takes the lock config for the object services
     *
     * @param objectServices - JSONObject: lockConfig for all object services
     */
    public ObjectServiceLockConfigHandler(JSONObject objectServices) {
        super(objectServices);
        serviceType = "objectServices";
    }

    /**
     * Checks if the Json Schema of the path matches for fields object
     *
     * @param path - string: path obtained from the lock config
     * @return true if it matches to field object path
     * False otherwise
     */
    private boolean isFieldsPath(String path) {
        // Accepts any of the three field path forms. Other paths are rejected by validation and
        // skipped by generation.
        return path.matches(FIELDS_PATH_REGEX)
                || path.matches(GENERIC_FIELDS_REGEX)
                || path.matches(SPECIFIC_FIELD_REGEX);
    }

    /**
     * Gets fields within an object from the lockConfig.json of the Object Service
     *
     * @param serviceConfig - The lockConfig.json file contents of an object service
     * @param objectName - Name of the object whose fields are to be fetched
     * @return the relevant JSONObject
     */
    private JSONObject getFieldsFromOutputConfigJson(JSONObject serviceConfig, String objectName) {
        // Resolves lockConfig.objects.props.<object>.props.fields, creating any missing levels.
        return getNestedJsonObjectFromSvcConfig(serviceConfig, "objects", "props", objectName, "props", "fields");
    }

    /**
     * Gets the props of the fields within an object from the lockConfig.json of the Object Service
     *
     * @param serviceConfig - The lockConfig.json file contents of an object service
     * @param objectName - Name of the object whose field props are to be fetched
     * @return the relevant JSONObject
     */
    private JSONObject getFieldPropsFromOutputConfigJson(JSONObject serviceConfig, String objectName) {
        // Goes one level below getFieldsFromOutputConfigJson, to ...fields.props, where the
        // per-field entries live.
        return getNestedJsonObjectFromSvcConfig(serviceConfig, "objects", "props", objectName, "props", "fields", "props");
    }

    /**
     * Gets a set of all field names of a particular object
     *
     * @param objectName - Name of the object whose fields are to be fetched
     * @param resourceState - Service metadata for an object
     * @param appImportZip - The classreference for the app.zip file
     * @return Set of all field names
     * @throws MobileFabricException - If the object is not indeed found in the specified service
     */
    protected Set<String> getFieldNamesOfObject(String objectName,
                                                ImportResourceState resourceState,
                                                AppImportZip appImportZip) throws Exception {
        // Throws if the object is not in the service, before any field lookup.
        List<String> objectNames = getZipReaderService().
                getObjectNamesByObjectSvcName(appImportZip, resourceState.getResourceBasePath());

        if(!objectNames.contains(objectName)) {
            throw new MobileFabricException("Object " + objectName + " not found in the object service " + resourceState.getResourceBasePath());
        }

        // Field names come from the object's "Fields" artifacts; duplicate names collapse into the
        // set.
        return getZipReaderService().getObjectArtifactsBySvcAndObjectName
                (appImportZip,
                        resourceState.getResourceBasePath(),
                        objectName,
                        "Fields",
                        new TypeReference<List<Field>>(){}).
                        stream().map(Field::getName).collect(Collectors.toSet());
    }

    /**
     * Lock all fields specified in the lock config under an object in service
     */
    protected void constructFieldsJson(String path,
                                       ImportResourceState resourceState,
                                       AppImportZip appImportZip
    ) throws Exception {
        // parts[1] is the object name and parts[3] the field name. A trailing slash yields no
        // empty last element, because split drops trailing empty strings.
        String[] parts = path.split("\\/");
        // The object's existence is checked for every form, including the container-only form.
        Set<String> actualFieldNames = getFieldNamesOfObject(parts[1],resourceState, appImportZip);

        // The three forms are disjoint, so at most one branch applies.
        if(path.matches(SPECIFIC_FIELD_REGEX)) {
            // Verify that the field is indeed present in the object
            if(!actualFieldNames.contains(parts[3])) {
                throw new MobileFabricException(
                        "Field " + parts[3] +
                                " not found in the object " +
                                resourceState.getResourceBasePath() + "/" + parts[1]
                );
            }
            JSONObject props = getFieldPropsFromOutputConfigJson(getOutputConfigJson().get(resourceState.getResourceBasePath()), parts[1]);
            // Replaces any earlier entry for this field with a fresh {"locked":true}.
            props.put(parts[3], new JSONObject());
            props.getJSONObject(parts[3]).put("locked", true);
        } else if(path.matches(GENERIC_FIELDS_REGEX)) {
            JSONObject fieldProps = getFieldPropsFromOutputConfigJson(getOutputConfigJson().get(resourceState.getResourceBasePath()), parts[1]);
            // Locks only the fields present in the app at generation time.
            actualFieldNames.stream().forEach(fieldName -> {
                fieldProps.put(fieldName, new JSONObject());
                fieldProps.getJSONObject(fieldName).put("locked", true);
            });
        } else if (path.matches(FIELDS_PATH_REGEX)) {
            JSONObject fieldsObj = getFieldsFromOutputConfigJson(getOutputConfigJson().get(resourceState.getResourceBasePath()), parts[1]);
            // Sets "locked" on the fields object itself, next to any "props" created by other
            // paths.
            fieldsObj.put("locked", true);
        }
    }

    /**
     * Lock all fields specified in the lock config map path (array path) under an object in service
     */
    protected void constructFieldsJson(JSONObject pathObj,
                                       ImportResourceState resourceState,
                                       AppImportZip appImportZip) throws Exception {
        // validateArrayPath only allows the container form here, so parts[1] is the object name.
        String[] parts = pathObj.getString("path").split("\\/");
        Set<String> actualFieldNames = getFieldNamesOfObject(parts[1],resourceState, appImportZip);

        JSONArray fieldNames = pathObj.getJSONArray("values");
        // Fields are added in order. The first unknown name throws, and fields before it are
        // already added.
        JSONObject props = getFieldPropsFromOutputConfigJson(getOutputConfigJson().get(resourceState.getResourceBasePath()), parts[1]);
        for (int i = 0; i < fieldNames.length(); i++) {
            String fieldName = fieldNames.getString(i);

            if(!actualFieldNames.contains(fieldName)) {
                throw new MobileFabricException(
                        "Field " + fieldName +
                                " not found in the object " +
                                resourceState.getResourceBasePath() + "/" + parts[1]
                );
            }
            props.put(fieldName, new JSONObject());
            props.getJSONObject(fieldName).put("locked", true);
        }
    }

    /**
     * Validates string format of the paths under each object
     */
    @Override
    public void validateStringPath(String path) throws MobileFabricException {
        if (isFieldsPath(path))
            return;
        throw new MobileFabricException("Path is not in expected format: " + path);
    }

    @Override
    public void validateArrayPath(JSONObject pathObj) throws MobileFabricException {
        // Any failure, such as a missing "path" or "values" key or a non-string value, is rethrown
        // with the "not in expected format" prefix.
        try {
            String path = pathObj.getString("path");
            // Array paths must name the fields container; the "*" and single-field forms are not
            // accepted here.
            if(!path.matches(FIELDS_PATH_REGEX)) {
                throw new MobileFabricException(path);
            }

            JSONArray fieldNames = pathObj.getJSONArray("values");
            for (int i = 0; i < fieldNames.length(); i++) {
                String fieldName = fieldNames.getString(i);

                if(!fieldName.matches(FIELD_NAME_REGEX)) {
                    throw new MobileFabricException(fieldName + " in path " + path + " is not a valid field name");
                }
            }
        } catch (Exception e) {
            throw new MobileFabricException("Path is not in expected format: " + e.getMessage());
        }
    }

    /**
     * Generates the lockConfig.json structure for an object service
     * @param appImportZip The reference to the class which has stored references to everything from the source app
     * @throws Exception for various reasons
     */
    @Override
    public void generateOutputJson(AppImportZip appImportZip) throws Exception {
        Iterator objectServiceNames = getSourceConfigJson().keys();

        while (objectServiceNames.hasNext()) {
            String objectServiceName = (String) objectServiceNames.next();

            // Every service named in the lock config must exist in the app. The first missing one
            // stops generation.
            if (!getSvcNameToResourceMap().containsKey(objectServiceName)) {
                throw new MobileFabricException(
                        "Object Service " + objectServiceName + " not found"
                );
            }

            ImportResourceState resourceState = getSvcNameToResourceMap().get(objectServiceName);
            // Checked before initOutputConfigJson, so no output entry is created for a mismatched
            // version.
            validateServiceVersion(resourceState, objectServiceName);

            initOutputConfigJson(resourceState);

            JSONArray paths = getSourceConfigJson().getJSONObject(objectServiceName).getJSONArray("paths");
            for (int p = 0; p < paths.length(); p++) {
                Object path = paths.get(p);

                if (path instanceof String) {
                    if(isFieldsPath((String) path)) {
                        constructFieldsJson((String) path, resourceState, appImportZip);
                    }
                } else if(isFieldsPath(((JSONObject)path).getString("path"))) {
                    constructFieldsJson((JSONObject) path, resourceState, appImportZip);
                }
            }
        }
    }

    /**
     * Writes the metadata of all the assets of an object service into ImportResourceState object
     */
    @Override
    public void populateLockContext(AppImportZip appImportZip) throws Exception {
        PackageZipMeta packageZipMeta = getZipReaderService().getPackageZipMeta(appImportZip);
        List<ResourceZipMeta> objectServices = packageZipMeta.getObjectSvcs();

        for (ResourceZipMeta resourceZipMeta : objectServices) {
            String resourceBasePath = ZipFolder.joinPath(resourceZipMeta.getName(), resourceZipMeta.getVersion());

            ServiceMeta resourceMeta = getZipReaderService().getObjectServiceMeta(appImportZip, resourceBasePath);

            ImportResourceState resourceState = new ImportResourceState();

            resourceState.setResourceMeta(resourceMeta); // Entire Metadata for an object service
            resourceState.setResourceBasePath(resourceBasePath);
            resourceState.setResourceType(ProjectType.KONY_OBJECT_SERVICE.toString());

            // Keyed by name only. If the meta lists two versions of one service, the later one is
            // kept, and validateServiceVersion rejects any other version.
            getSvcNameToResourceMap().put(resourceZipMeta.getName(), resourceState);
        }
    }

    @Override
    public List<ResourceZipMeta> getServicesMeta(PackageZipMeta packageZipMeta) {
        return packageZipMeta.getObjectSvcs();
    }


    @Override
    public void setServicesMeta(PackageZipMeta packageZipMeta, ArrayList<ResourceZipMeta> pathsOfLockConfigs) {
        packageZipMeta.setObjectSvcs(pathsOfLockConfigs);
    }
}
