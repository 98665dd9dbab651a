/*
 * Turns registry definitions into client metadata DTOs, and turns a diff between published
 * versions into JSON and back. getObjectDtoFromObject walks an object's key fields, fields,
 * relations and object params, handing each field to getFieldDtoFromField and each param to the
 * param enums, which skip unknown names. getMetadataFromAppDiffBean writes the diff as Gson trees
 * in map order. getAppDiffBeanFromSerializedObject rebuilds it and uses each part's stored
 * registry class name to choose FieldDto or RelationshipDto, so the writer and reader must agree
 * on keys and type names.
 */
package com.solvavo.middleware.objservices.metadata;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvavo.middleware.appservices.common.constants.FieldParamEnum;
import com.solvavo.middleware.appservices.common.constants.ObjectParamEnum;
import com.solvavo.middleware.appservices.common.dataaccess.dto.ResponseDto;
import com.solvavo.middleware.appservices.common.dataaccess.exception.DataAccessException;
import com.solvavo.middleware.registry.impl.ApplicationDiffBean;
import com.solvavo.middleware.registry.impl.MetadataKey;
import com.solvavo.middleware.registry.impl.ObjectBean;
import com.solvavo.middleware.registry.impl.ObjectMetadataBean;
import com.solvavo.middleware.registry.vo.Field;
import com.solvavo.middleware.registry.vo.Fieldparam;
import com.solvavo.middleware.registry.vo.Keyfield;
import com.solvavo.middleware.registry.vo.Objectparam;
import com.solvavo.middleware.registry.vo.Relation;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the metadata of object-service objects from their definitions, and writes and reads the
 * diff of two published versions (ApplicationDiffBean) as JSON:
 * {"timestamp": millis, "config_params": {name: value}, "objects": [{"object_id", "action",
 * "object": ObjectDto, "metadata": [{"name", "type", "action", "value": FieldDto or
 * RelationshipDto}]}]}.
 */
public final class MetadataUtils {

    /**
     * Registry class names tag each part in the serialized diff; moving or renaming Field changes
     * the tag, and parts stored under the old name then read back as relations.
     */
    private static final String FIELD_TYPE = Field.class.getName();
    private static final String RELATION_TYPE = Relation.class.getName();

    /**
     * One shared instance, since Gson is thread-safe; this default configuration omits null fields
     * when writing.
     */
    private static final Gson GSON = new Gson();

    private MetadataUtils() {
    }

    /**
     * @param objectGroupName the group the object is in
     * @throws DataAccessException when a field param holds a value of the wrong kind
     */
    public static ObjectDto getObjectDtoFromObject(final com.solvavo.middleware.registry.vo.Object object,
            final String objectGroupName) throws DataAccessException {
        // Empty action, as for every field and relation built below: this is metadata, not a
        // change.
        final ObjectDto objectDto = new ObjectDto("");
        objectDto.setName(object.getId());
        objectDto.setObject_group(objectGroupName);
        // Keeps the definition's key-field order; with no key fields the key is an empty list, not
        // null.
        final List<String> key = new ArrayList<>();
        for (Keyfield keyfield : object.getKey().getKeyField()) {
            key.add(keyfield.getName());
        }
        objectDto.setKey(key);
        for (Field field : object.getFields().getField()) {
            // A bad param value raises IllegalArgumentException (NumberFormatException is one); it
            // is rewrapped with the field and object names into the checked DataAccessException.
            try {
                objectDto.getFields().add(getFieldDtoFromField(field, ""));
            } catch (IllegalArgumentException e) {
                throw new DataAccessException("Invalid field " + field.getName() + " of object " + object.getId(), e);
            }
        }
        // Each relation becomes a RelationshipDto that carries only its name and type.
        for (Relation relation : object.getRelations().getRelation()) {
            objectDto.getRelationships().add(getChildRelationshipDtoFromRelation(relation));
        }
        // Object params are the only optional part here; key, fields and relations are read
        // without a null check.
        if (object.getObjectParams() != null) {
            for (Objectparam objectparam : object.getObjectParams().getObjectParam()) {
                setObjectparamInObjectDto(objectDto, objectparam.getName(), objectparam.getValue());
            }
        }
        return objectDto;
    }

    /**
     * @param action the action of the metadata (null for none)
     * @throws NumberFormatException when the length field param is not a whole number
     */
    public static FieldDto getFieldDtoFromField(final Field field, final String action) {
        // The action is passed through unchanged, so the caller decides between empty and a diff
        // action.
        final FieldDto fieldDto = new FieldDto(action);
        fieldDto.setName(field.getName());
        fieldDto.setDatatype(field.getDatatype());
        for (Fieldparam fieldparam : field.getFieldParam()) {
            // Params are looked up by their value form; an unknown name gives null and is skipped,
            // leaving the DTO's default (creatable stays true, for example).
            final FieldParamEnum fieldParam = FieldParamEnum.getFieldParamByValue(fieldparam.getName());
            if (fieldParam != null) {
                fieldParam.setFieldDtoValue(fieldDto, fieldparam.getValue());
            }
        }
        return fieldDto;
    }

    public static RelationshipDto getChildRelationshipDtoFromRelation(final Relation relation) {
        final RelationshipDto relationshipDto = new RelationshipDto("");
        relationshipDto.setName(relation.getName());
        relationshipDto.setType(relation.getType());
        return relationshipDto;
    }

    /**
     * Sets an object param on the object metadata; names that are no ObjectParamEnum are ignored.
     */
    public static void setObjectparamInObjectDto(final ObjectDto objectDto, final String name, final String value) {
        // Unlike field params, object params are looked up by name.
        final ObjectParamEnum objectParam = ObjectParamEnum.getObjectParamByName(name);
        if (objectParam != null) {
            objectParam.setObjectDtoValue(objectDto, value);
        }
    }

    /**
     * @return the registry class name of the part the metadata describes (Field or Relation), or
     *         null for other metadata
     */
    public static String getMetadataType(final ObjectMetadataBean<?> objectMetadataBean) {
        // Decided by the stored DTO's runtime class, since the bean's type argument is erased.
        final Object metadata = objectMetadataBean.getMetadata();
        if (metadata instanceof FieldDto) {
            return FIELD_TYPE;
        } else if (metadata instanceof RelationshipDto) {
            return RELATION_TYPE;
        }
        return null;
    }

    /**
     * @return an empty metadata bean for a part of the type
     */
    public static ObjectMetadataBean<?> getMetadataBeanFromType(final String metadataType) {
        // Any other type, ignoring case, null included, gets a relation bean.
        if (FIELD_TYPE.equalsIgnoreCase(metadataType)) {
            return new ObjectMetadataBean<FieldDto>();
        }
        return new ObjectMetadataBean<RelationshipDto>();
    }

    /**
     * @param timestamp when the diff was published
     * @param responseDto the response the metadata is prepared for
     * @return the diff as JSON
     */
    public static String getMetadataFromAppDiffBean(final Timestamp timestamp, final ApplicationDiffBean appDiffBean,
            final ResponseDto responseDto) {
        final JsonObject metadata = new JsonObject();
        // Epoch milliseconds.
        metadata.addProperty("timestamp", timestamp.getTime());
        // Gson turns the map of param names to values into a JSON object keyed by param name.
        metadata.add("config_params", GSON.toJsonTree(appDiffBean.getAppConfigParmDiffMap()));
        final JsonArray objects = new JsonArray();
        // The diff's maps are LinkedHashMaps, so objects and parts are written in insertion order.
        for (Map.Entry<String, ObjectBean> entry : appDiffBean.getAppDiffMap().entrySet()) {
            final ObjectBean objectBean = entry.getValue();
            final JsonObject object = new JsonObject();
            object.addProperty("object_id", entry.getKey());
            object.addProperty("action", objectBean.getAction());
            // The whole ObjectDto is embedded, with its fields and relationships lists; the part
            // changes are written separately under metadata.
            object.add("object", GSON.toJsonTree(objectBean.getObjectDto()));
            final JsonArray parts = new JsonArray();
            for (Map.Entry<MetadataKey, ObjectMetadataBean<?>> part : objectBean.getObjectMetadataMap().entrySet()) {
                final JsonObject partJson = new JsonObject();
                partJson.addProperty("name", part.getKey().getName());
                partJson.addProperty("type", part.getKey().getType());
                partJson.addProperty("action", part.getValue().getAction());
                // toJsonTree uses the metadata's runtime class, so every field of a FieldDto or
                // RelationshipDto is written.
                partJson.add("value", GSON.toJsonTree(part.getValue().getMetadata()));
                parts.add(partJson);
            }
            object.add("metadata", parts);
            objects.add(object);
        }
        metadata.add("objects", objects);
        // Compact JSON with no whitespace.
        return metadata.toString();
    }

    /**
     * Reads back a diff written by getMetadataFromAppDiffBean.
     */
    public static ApplicationDiffBean getAppDiffBeanFromSerializedObject(final InputStream serializedDiff) {
        // Decodes the stream as UTF-8 and expects an object at the top; the stream is not closed
        // here, so the caller keeps ownership of it.
        final JsonObject metadata = JsonParser
                .parseReader(new InputStreamReader(serializedDiff, StandardCharsets.UTF_8)).getAsJsonObject();
        final ApplicationDiffBean appDiffBean = new ApplicationDiffBean();
        for (Map.Entry<String, JsonElement> param : metadata.getAsJsonObject("config_params").entrySet()) {
            // A JSON null comes back as null, and any other value as its string form, so numbers
            // and booleans become strings.
            appDiffBean.getAppConfigParmDiffMap().put(param.getKey(),
                    param.getValue().isJsonNull() ? null : param.getValue().getAsString());
        }
        for (JsonElement element : metadata.getAsJsonArray("objects")) {
            final JsonObject object = element.getAsJsonObject();
            // This constructor gives the bean, and a default ObjectDto, this action; the stored
            // object then replaces that DTO, which keeps whatever action was written.
            final ObjectBean objectBean = new ObjectBean(getString(object, "action"), getString(object, "object_id"));
            objectBean.setObjectDto(GSON.fromJson(object.get("object"), ObjectDto.class));
            for (JsonElement partElement : object.getAsJsonArray("metadata")) {
                final JsonObject part = partElement.getAsJsonObject();
                final String type = getString(part, "type");
                // Exact match on the Field class name; every other type, null included, is read as
                // a relation.
                if (FIELD_TYPE.equals(type)) {
                    final ObjectMetadataBean<FieldDto> field = new ObjectMetadataBean<>(getString(part, "action"));
                    field.setMetadata(GSON.fromJson(part.get("value"), FieldDto.class));
                    // The key is rebuilt from the stored name and type, so it equals the written
                    // key, and the parts keep their order.
                    objectBean.getObjectMetadataMap().put(new MetadataKey(getString(part, "name"), type), field);
                } else {
                    final ObjectMetadataBean<RelationshipDto> relation = new ObjectMetadataBean<>(getString(part, "action"));
                    relation.setMetadata(GSON.fromJson(part.get("value"), RelationshipDto.class));
                    objectBean.getObjectMetadataMap().put(new MetadataKey(getString(part, "name"), type), relation);
                }
            }
            // Keyed by object id; a repeated id in the JSON replaces the earlier object.
            appDiffBean.getAppDiffMap().put(objectBean.getObjectId(), objectBean);
        }
        return appDiffBean;
    }

    /**
     * Missing members and JSON nulls both come back as null, so the callers above need no presence
     * check.
     */
    private static String getString(final JsonObject json, final String name) {
        final JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
