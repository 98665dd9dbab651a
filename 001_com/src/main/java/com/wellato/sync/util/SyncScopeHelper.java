package com.wellato.sync.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellato.sd.util.ObjectMapperUtil;
import com.wellato.sync.syncconfig.FilterParameterList;
import com.wellato.sync.syncconfig.FilterParameters;
import com.wellato.sync.syncconfig.Input;
import com.wellato.sync.syncconfig.InputHeader;
import com.wellato.sync.syncconfig.Key;
import com.wellato.sync.syncconfig.ManyToOne;
import com.wellato.sync.syncconfig.OneToMany;
import com.wellato.sync.syncconfig.Operation;
import com.wellato.sync.syncconfig.Operations;
import com.wellato.sync.syncconfig.Output;
import com.wellato.sync.syncconfig.Param;
import com.wellato.sync.syncconfig.ParamSourceType;
import com.wellato.sync.syncconfig.Relationship;
import com.wellato.sync.syncconfig.Relationships;
import com.wellato.sync.syncconfig.SyncAttributes;
import com.wellato.sync.syncconfig.SyncObject;
import com.wellato.sync.syncconfig.SyncScope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This utility class helps in pruning and unpruning the SyncScopes. Prune SyncScope is a
 * SyncScope schema based SyncScope structure. UnPrune Sync scope is a SyncScope structure
 * which carries information in a form not supported by the SyncScope schema, such as:<br>
 * <ul>
 * <li>Operation parameters coming from relationships, kept as plain parameters</li>
 * <li>Key attributes marked with an isKey flag instead of a Key list</li>
 * <li>Relationship attributes always kept as a RelationshipAttribute list</li>
 * </ul>
 *
 */
public final class SyncScopeHelper {
    // Attributes used at the top level of the sync scope
    public static final String SYNC_OBJECT = "SyncObject";
    public static final String GLOBAL_NAME = "GlobalName";
    public static final String SCOPE_FILTER_PARAMETERS = "scopeFilterParameters";
    public static final String SYNCATTRIBUTES = "SyncAttributes";
    public static final String SYNCATTRIBUTE = "SyncAttribute";
    public static final String ATTRIBUTE = "Attribute";
    public static final String SCOPE_BINARY_ATTRIBUTES = "scopeBinaryAttributes";

    // Attributes used inside sync objects, operations and relationships
    public static final String BINARY_DATA_TYPE = "binary";
    public static final String INPUT = "Input";
    public static final String OUTPUT = "Output";
    public static final String KEY = "Key";
    public static final String ISKEY = "isKey";
    public static final String PARAM_OR_DATASET = "paramOrDataset";
    public static final String RELATIONSHIPS = "Relationships";
    public static final String LENGTH = "Length";
    public static final String RELATIONSHIP_ATTRIBUTE = "RelationshipAttribute";
    public static final String NAME = "Name";
    public static final String RELATIONSHIP = "Relationship";
    public static final String PARAM = "Param";
    public static final String SOURCE_ATTRIBUTE = "SourceObjectAttribute";
    public static final String TARGET_ATTRIBUTE = "TargetObjectAttribute";
    public static final String SOURCE = "Source";
    public static final String SOURCE_VALUE = "SourceValue";
    public static final String GET_UPDATED = "getupdated";
    public static final String TARGET_OBJECT = "TargetObject";
    public static final String OPERATIONS = "Operations";
    public static final String OPERATION = "Operation";

    // Binary attribute download policy keys
    public static final String BINARY_POLICY_KEY = "downloadToDevice";
    public static final String SYNC_TO_DEVICE_FIELD_KEY = "downloadToDeviceField";
    public static final String BINARY_POLICY_DEFAULT_VALUE = "ondemand";

    /**
     * This method will take in an unpruned sync scope and convert it to a pruned SyncScope. See
     * {@link #pruneSyncScope} for Prune and UnPrune Sync Scope definition.
     * 
     * @param prunedSyncScope the sync scope to prune
     * @return The prune sync scope which is supported by the current Sync Scope XSD while
     *         considering rules defined in {@link #pruneSyncScope}
     */
    public static SyncScope getprunedSyncScope(JSONObject prunedSyncScope) throws JSONException,
            Exception {
        // This data structure is used to conserve relationship attributes at operation level which
        // is to be attached back on parser.
        final HashMap<String, PruneSyncObject> relationMapping =
                new HashMap<String, PruneSyncObject>();

        // Tracks objects referenced from getupdated operations, which are marked as generated
        final HashMap<String, Boolean> objectGenerate = new HashMap<String, Boolean>();
        // pruneSyncScope edits the passed JSONObject in place, so the caller's object is changed.
        final String currentScope =
                pruneSyncScope(prunedSyncScope, relationMapping, objectGenerate);

        // Prepare the Object Mapper
        final ObjectMapper objectmapper = objectMapper();

        SyncScope syncscope = objectmapper.readValue(currentScope, SyncScope.class);

        for (SyncObject syncobject : syncscope.getSyncObject()) {

            final Boolean gen = objectGenerate.get(syncobject.getGlobalName());

            // Every object gets an explicit flag. Objects not named on any getupdated relationship
            // path are set to false.
            if (gen != null && gen.booleanValue() == true) {
                syncobject.setGenerated(true);
            } else {
                syncobject.setGenerated(false);
            }

            for (Operation operation : syncobject.getOperations().getOperation()) {
                // This key must be built exactly as in pruneSyncScope: operation name, a colon,
                // then the object GlobalName.
                final PruneSyncObject pRel =
                        relationMapping.get(operation.getName() + ":" + syncobject.getGlobalName());
                if (pRel != null) {
                    // The relationships held out of the JSON are attached to the parsed operations
                    // here, so Input and Output must be present after parsing.
                    operation.getInput().getRelationship().addAll(pRel.getInputRelationships());
                    operation.getOutput().getRelationship().addAll(pRel.getOutputRelationships());
                }
            }
        }
        return syncscope;
    }

    /**
     * Prune Synscope takes in a SyncScope which is not conforming to the latest Sync Scope
     * Structure and returns a pruned sync scope which is conforming to the SyncScope xsd.
     * Currently we are addressing following conversions :<br>
     * <ul>
     * <li>Operation with relationships attribute - This is process in which an operation has
     * relationship attribute which can be sent as MClient parameters</li>
     * <li>Key attributes marked as isKey are collected into the Key list</li>
     * <li>The Relationships attributes of the Relationship if there is only one are re-formalized
     * to be SourceObjectAttribute, TargetObjectAttribute</li>
     * </ul>
     * 
     * @param currentSyncScope the sync scope to prune
     * @param relationMapping collects the relationships removed from each operation
     * @param objectGenerate collects the objects to be marked as generated
     * @return the pruned sync scope as a JSON string
     * @throws JSONException
     * @throws Exception
     */
    public static String pruneSyncScope(JSONObject currentSyncScope,
            HashMap<String, PruneSyncObject> relationMapping, HashMap<String, Boolean> objectGenerate)
            throws JSONException, Exception {

        JSONArray syncObjectSet = currentSyncScope.getJSONArray(SYNC_OBJECT);
        for (int index = 0; index < syncObjectSet.length(); index++) {
            JSONObject syncobjects = (JSONObject) syncObjectSet.get(index);

            // ========================== Operations
            JSONArray operationsSet =
                    syncobjects.getJSONObject(OPERATIONS).getJSONArray(OPERATION);

            // Preparing Relationships from the Start
            for (int opindex = 0; opindex < operationsSet.length(); opindex++) {
                String operationName = operationsSet.getJSONObject(opindex).getString(NAME);

                PruneSyncObject pruneSyncObject = new PruneSyncObject();
                formRelationships(INPUT, operationName, operationsSet, relationMapping,
                        objectGenerate, pruneSyncObject.getInputRelationships(), opindex);
                formRelationships(OUTPUT, operationName, operationsSet, relationMapping,
                        objectGenerate, pruneSyncObject.getOutputRelationships(), opindex);

                // An entry is stored even when both lists are empty. Two operations with the same
                // name on one object share a key, and the later one overwrites the earlier.
                relationMapping.put(operationName + ":" + syncobjects.getString(GLOBAL_NAME),
                        pruneSyncObject);
            }

            // ========================= Sync Attribute Conversion To Key Format
            if (!syncobjects.isNull(SYNCATTRIBUTES)) {
                // ***********************************************************************************
                // Get The Key Attributes and create the Key Tag
                // ***********************************************************************************
                JSONArray syncAttributesSet =
                        syncobjects.getJSONObject(SYNCATTRIBUTES).getJSONArray(SYNCATTRIBUTE);

                JSONArray keyList = new JSONArray();

                JSONObject key = new JSONObject();
                key.put(ATTRIBUTE, keyList);
                // The Key is attached before it is filled, and formKeyList appends to this same
                // keyList. An object with no key attributes still gets a Key with an empty
                // Attribute list.
                syncobjects.getJSONObject(SYNCATTRIBUTES).put(KEY, key);
                // ********************************************************************************
                // Create The Key List
                // ********************************************************************************
                formKeyList(syncAttributesSet, keyList);
            }

            if (!syncobjects.isNull(RELATIONSHIPS)) {
                // ********************************************************************************
                // Change the format of the Synctablerelationship format
                // ********************************************************************************
                JSONArray onetomany =
                        syncobjects.getJSONObject(RELATIONSHIPS).getJSONArray("OneToMany");
                convertSyncRelToRelAttributesFormat(onetomany);
                JSONArray manytoone =
                        syncobjects.getJSONObject(RELATIONSHIPS).getJSONArray("ManyToOne");
                convertSyncRelToRelAttributesFormat(manytoone);
            }

        }
        return currentSyncScope.toString();
    }

    /**
     * Moves the Relationship-sourced params of one operation side into Relationship trees,
     * grouping params by the first segment of their path.
     */
    public static void formRelationships(String paramType, String operationName,
            JSONArray operationsSet, HashMap<String, PruneSyncObject> relationMapping,
            HashMap<String, Boolean> objectGenerate, List<Relationship> relationships, int opindex) {

        JSONArray paramOrDataSetArray =
                operationsSet.getJSONObject(opindex).getJSONObject(paramType)
                        .optJSONArray(PARAM_OR_DATASET);

        // No paramOrDataset on this side means no relationships. Input or Output itself must still
        // be present, or getJSONObject throws.
        if (paramOrDataSetArray == null) {
            return;
        }

        for (int paramIndex = 0; paramIndex < paramOrDataSetArray.length(); paramIndex++) {
            if (paramOrDataSetArray.getJSONObject(paramIndex).getJSONObject(PARAM)
                    .getString(SOURCE).equalsIgnoreCase(RELATIONSHIP)) {
                // Get The Node
                final JSONObject paramObject =
                        paramOrDataSetArray.getJSONObject(paramIndex).getJSONObject(PARAM);
                // A value with no "." has no relationship path and stays a plain attribute param.
                final String[] sourceObjects = paramObject.getString(SOURCE_VALUE).split("\\.");
                if (sourceObjects.length < 2) {
                    paramObject.put(SOURCE, ParamSourceType.ATTRIBUTE.name());
                    continue;
                }
                final String parameterName = paramObject.getString(NAME);
                // Set Generate information
                setGenerate(sourceObjects[0], operationName, objectGenerate);

                // Discover Relationship structure
                Relationship currentNode = null;

                for (Relationship currentRelation : relationships) {
                    // Reuse an existing relationship to the same target object
                    if (currentRelation.getTargetObject().equals(sourceObjects[0])) {
                        currentNode = currentRelation;
                        break;
                    }
                }

                if (currentNode == null) {
                    currentNode = new Relationship();
                    currentNode.setTargetObject(sourceObjects[0]);
                    relationships.add(currentNode);
                }

                insertParamRelation(sourceObjects, 1, currentNode, parameterName, objectGenerate,
                        operationName);
                // Removing an entry shifts the later ones down by one, so the index steps back to
                // revisit this slot. Relationship params leave the flat list here and live on only
                // in the Relationship tree, which is added back after parsing.
                paramOrDataSetArray.remove(paramIndex--);
            }
        }
    }

    public static void convertSyncRelToRelAttributesFormat(JSONArray array) throws JSONException {
        for (int relIndex = 0; relIndex < array.length(); relIndex++) {
            JSONObject relObject = array.getJSONObject(relIndex);
            if (relObject.isNull(RELATIONSHIP_ATTRIBUTE)) {
                continue;
            }

            JSONArray relattributearray = relObject.getJSONArray(RELATIONSHIP_ATTRIBUTE);
            // Only a single pair is flattened to SourceObjectAttribute and TargetObjectAttribute.
            // With two or more pairs the list is kept as it is.
            if (relattributearray.length() == 1) {
                relObject.put(SOURCE_ATTRIBUTE,
                        relattributearray.getJSONObject(0).getString(SOURCE_ATTRIBUTE));
                relObject.put(TARGET_ATTRIBUTE,
                        relattributearray.getJSONObject(0).getString(TARGET_ATTRIBUTE));
                relObject.remove(RELATIONSHIP_ATTRIBUTE);
            }
        }

    }

    /**
     * Collects the GlobalName of each isKey attribute into target, in attribute order, and strips
     * isKey and an empty Length from every attribute.
     */
    public static void formKeyList(JSONArray syncAttributesSet, JSONArray target)
            throws JSONException {
        JSONObject jsonobject;
        for (int index = 0; index < syncAttributesSet.length(); index++) {
            jsonobject = syncAttributesSet.getJSONObject(index);
            // getBoolean throws when isKey is missing, so every SyncAttribute must carry it.
            // unpruneSyncScope writes it on every attribute. isKey is dropped in all cases because
            // the Key list now holds that information.
            if (jsonobject.getBoolean(ISKEY)) {
                JSONObject attributeobject = new JSONObject();
                attributeobject.put(GLOBAL_NAME, jsonobject.getString(GLOBAL_NAME));
                target.put(attributeobject);
            }
            jsonobject.remove(ISKEY);

            // The isNull check guards the getString, which would throw on a missing Length. Only
            // an empty Length is dropped.
            if (!jsonobject.isNull(LENGTH) && jsonobject.getString(LENGTH).isEmpty()) {
                jsonobject.remove(LENGTH);
            }

        }
    }

    /**
     * This method marks the target object as generated when the operation is getupdated.
     * 
     * @param targetObject the target object
     * @param operationName the operation name
     * @param objectGenerate the object generate
     */
    private static void setGenerate(String targetObject, String operationName,
            HashMap<String, Boolean> objectGenerate) {
        // Only getupdated, compared case-insensitively, marks objects. Other operations leave
        // objectGenerate untouched and never write false.
        if (operationName.equalsIgnoreCase(GET_UPDATED)) {
            objectGenerate.put(targetObject, true);
        }
    }

    /**
     * This method will set and insert the target objects.
     * 
     * @param sourceObjects the source objects
     * @param currentIndex the current index
     * @param currentNode the current node
     * @param parameterName the parameter name
     * @param objectGenerate the object generate
     * @param operationName the operation name
     */
    private static void insertParamRelation(String[] sourceObjects, int currentIndex,
            Relationship currentNode, String parameterName,
            HashMap<String, Boolean> objectGenerate, String operationName) {
        // The last path segment becomes a Param with Source ATTRIBUTE and the original parameter
        // name. For "Order.Customer.id", starting at index 1, Customer becomes a child
        // Relationship of Order and id a Param of Customer.
        if (currentIndex == sourceObjects.length - 1) {
            Param param = new Param();
            param.setSourceValue(sourceObjects[currentIndex]);
            param.setSource(ParamSourceType.ATTRIBUTE);
            param.setName(parameterName);
            currentNode.getParam().add(param);
            return;
        }

        Relationship targetNode = null;

        // Intermediate objects on the path are marked generated as well, not only the first
        // segment.
        setGenerate(sourceObjects[currentIndex], operationName, objectGenerate);

        for (Relationship currentRelationship : currentNode.getRelationship()) {
            if (currentRelationship.getTargetObject().equals(sourceObjects[currentIndex])) {
                targetNode = currentRelationship;
                break;
            }
        }

        if (targetNode == null) {
            targetNode = new Relationship();
            targetNode.setTargetObject(sourceObjects[currentIndex]);
            currentNode.getRelationship().add(targetNode);
        }

        insertParamRelation(sourceObjects, currentIndex + 1, targetNode, parameterName,
                objectGenerate, operationName);
    }

    /**
     * 
     * @return the JAXB aware object mapper
     */
    public static ObjectMapper objectMapper() {
        return ObjectMapperUtil.getJAXBObjectMapper();
    }

    /**
     * Unpruning the SyncScope. See {@link #pruneSyncScope} for Prune and UnPrune
     * Definition
     * 
     * @param syncscope
     * @return UnPrune Sync Scope
     * @throws Exception
     */

    public static String unpruneSyncScope(SyncScope syncscope,
            JSONObject scopeFilterParameters, JSONObject scopeBinaryAttributes) throws Exception {

        // This must run before serialization, because the loop below reads Operations, Input,
        // Output, Key and SyncAttribute with getJSONObject and getJSONArray, which throw when a
        // key is absent.
        expandSyncScope(syncscope);

        final ObjectMapper objectmapper = objectMapper();

        // This is to flow the Object to the JSON format for further processing
        JSONObject currentSyncScope =
                new JSONObject(objectmapper.writeValueAsString(syncscope));

        JSONArray syncobjectSet = currentSyncScope.getJSONArray(SYNC_OBJECT);
        for (int index = 0; index < syncobjectSet.length(); index++) {
            JSONObject jsobject = syncobjectSet.getJSONObject(index);
            // Handle the operations and pull the Params array
            JSONArray operationsSet =
                    jsobject.getJSONObject(OPERATIONS).getJSONArray(OPERATION);
            for (int opindex = 0; opindex < operationsSet.length(); opindex++) {
                getParamsFromRelationships(INPUT, operationsSet, opindex);
                getParamsFromRelationships(OUTPUT, operationsSet, opindex);
            }
            // Create a key list which can be attached back on attributes
            if (!jsobject.isNull(SYNCATTRIBUTES)) {
                JSONArray keyList =
                        jsobject.getJSONObject(SYNCATTRIBUTES).getJSONObject(KEY)
                                .getJSONArray(ATTRIBUTE);

                JSONArray syncattributes =
                        jsobject.getJSONObject(SYNCATTRIBUTES).getJSONArray(SYNCATTRIBUTE);
                List<String> keyattributes = new ArrayList<String>();
                for (int attindex = 0; attindex < keyList.length(); attindex++) {
                    JSONObject keyattribute = keyList.getJSONObject(attindex);
                    keyattributes.add(keyattribute.getString(GLOBAL_NAME));
                }
                addKeysAndBinaryConfigParamsToAttributes(keyattributes, syncattributes);
                // The Key is removed once its names have been written back as isKey flags.
                jsobject.getJSONObject(SYNCATTRIBUTES).remove(KEY);
            }

            if (!jsobject.isNull(RELATIONSHIPS)) {
                // ********************************************************************************
                // Change the format of the Synctablerelationship format
                // ********************************************************************************
                JSONArray onetomany =
                        jsobject.getJSONObject(RELATIONSHIPS).getJSONArray("OneToMany");
                convertOlderRelToNewerFormatRel(onetomany);
                JSONArray manytoone =
                        jsobject.getJSONObject(RELATIONSHIPS).getJSONArray("ManyToOne");
                convertOlderRelToNewerFormatRel(manytoone);
            }
        }
        // A null argument leaves the key out of the output rather than writing JSON null.
        if (scopeFilterParameters != null) {
            currentSyncScope.put(SCOPE_FILTER_PARAMETERS, scopeFilterParameters);
        }
        if (scopeBinaryAttributes != null) {
            currentSyncScope.put(SCOPE_BINARY_ATTRIBUTES, scopeBinaryAttributes);
        }
        return currentSyncScope.toString();
    }

    public static void expandSyncScope(SyncScope syncscope) {

        // Scope-level operations get the same defaults as those of each sync object.
        if (syncscope.getOperations() == null)
            syncscope.setOperations(new Operations());

        prepareSyncOperation(syncscope.getOperations().getOperation());

        for (SyncObject syncobject : syncscope.getSyncObject()) {
            if (syncobject.getSyncAttributes() == null) {
                syncobject.setSyncAttributes(new SyncAttributes());
            }

            if (syncobject.getSyncAttributes().getKey() == null) {
                syncobject.getSyncAttributes().setKey(new Key());
            }

            // The results are discarded; these getters are called only for their own effect before
            // serialization.
            syncobject.getSyncAttributes().getKey().getAttribute();
            syncobject.getSyncAttributes().getSyncAttribute();

            if (syncobject.getOperations() == null) {
                syncobject.setOperations(new Operations());
            }
            if (syncobject.getRelationships() == null) {
                syncobject.setRelationships(new Relationships());
            }

            for (OneToMany onetomany : syncobject.getRelationships().getOneToMany()) {
                onetomany.getRelationshipAttribute();
            }

            for (ManyToOne manytoOne : syncobject.getRelationships().getManyToOne()) {
                manytoOne.getRelationshipAttribute();
            }

            if (syncobject.getFilterParameters() == null) {
                syncobject.setFilterParameters(new FilterParameters());
            }

            if (syncobject.getFilterParameters().getClientFilterParameters() == null) {
                syncobject.getFilterParameters().setClientFilterParameters(
                        new FilterParameterList());
            }

            if (syncobject.getFilterParameters().getServerFilterParameters() == null) {
                syncobject.getFilterParameters().setServerFilterParameters(
                        new FilterParameterList());
            }

            syncobject.getFilterParameters().getClientFilterParameters().getFilterParameter();
            syncobject.getFilterParameters().getServerFilterParameters().getFilterParameter();
            prepareSyncOperation(syncobject.getOperations().getOperation());
        }

    }

    public static void getParamsFromRelationships(String paramsType,
            JSONArray operationsSet, int index) {
        // isNull is true both for an absent key and for JSON null. Input and Output themselves are
        // ensured by prepareSyncOperation.
        if (operationsSet.getJSONObject(index).getJSONObject(paramsType).isNull(RELATIONSHIP)) {
            return;
        }
        JSONObject paramsOb = operationsSet.getJSONObject(index).getJSONObject(paramsType);
        JSONArray paramsOrDatasetes = paramsOb.getJSONArray(RELATIONSHIP);
        JSONArray opearationParams = paramsOb.getJSONArray(PARAM_OR_DATASET);
        String objName = "";
        generateParams(paramsOrDatasetes, opearationParams, objName);
        // The Relationship tree is dropped once its params have been flattened into
        // paramOrDataset.
        paramsOb.remove(RELATIONSHIP);
    }

    public static void addKeysAndBinaryConfigParamsToAttributes(List<String> keyattributes,
            JSONArray syncattributes) {
        for (int attindex = 0; attindex < syncattributes.length(); attindex++) {
            JSONObject attribute = syncattributes.getJSONObject(attindex);
            String attributename = attribute.getString(GLOBAL_NAME);
            // Every attribute gets an explicit isKey, which formKeyList requires when the scope is
            // pruned again.
            if (keyattributes.contains(attributename))
                syncattributes.getJSONObject(attindex).put(ISKEY, true);
            else
                syncattributes.getJSONObject(attindex).put(ISKEY, false);

            // getString throws when an attribute has no Type.
            if (attribute.getString("Type").equals(BINARY_DATA_TYPE)) {
                if (attribute.has("ConfigParams") && attribute.get("ConfigParams") != null
                        && !attribute.get("ConfigParams").equals(org.json.JSONObject.NULL)) {
                    JSONArray binaryconfigparams =
                            attribute.getJSONObject("ConfigParams").getJSONArray("ConfigParam");
                    for (int binaryparamindex = 0; binaryparamindex < binaryconfigparams.length(); binaryparamindex++) {
                        JSONObject binaryconfigparam = binaryconfigparams
                                .getJSONObject(binaryparamindex);
                        // Each ConfigParam is copied onto the attribute as a top-level property
                        // named by its Name. A later ConfigParam with the same Name overwrites an
                        // earlier one, and ConfigParams itself stays on the attribute.
                        attribute.put(binaryconfigparam.getString(NAME),
                                binaryconfigparam.getString("Value"));
                    }
                }
            }
        }
    }

    public static void convertOlderRelToNewerFormatRel(JSONArray syncrelationships) {
        for (int i = 0; i < syncrelationships.length(); i++) {
            JSONObject syncrelationship = syncrelationships.getJSONObject(i);

            // This is the reverse of convertSyncRelToRelAttributesFormat. The flat pair is
            // appended to RelationshipAttribute, which is created when absent, and the flat keys
            // also stay on the object.
            if (syncrelationship.isNull(TARGET_ATTRIBUTE)
                    || syncrelationship.isNull(SOURCE_ATTRIBUTE))
                continue;

            if (syncrelationship.isNull(RELATIONSHIP_ATTRIBUTE))
                syncrelationship.put(RELATIONSHIP_ATTRIBUTE, new JSONArray());

            JSONArray relationattributes =
                    syncrelationship.getJSONArray(RELATIONSHIP_ATTRIBUTE);
            JSONObject temp = new JSONObject();
            temp.put(SOURCE_ATTRIBUTE, syncrelationship.getString(SOURCE_ATTRIBUTE));
            temp.put(TARGET_ATTRIBUTE, syncrelationship.getString(TARGET_ATTRIBUTE));
            relationattributes.put(temp);
        }
    }

    /**
     * Recursively turns a relationship tree back into flat params, appended to operationParams in
     * tree order.
     */
    public static void generateParams(JSONArray paramsOrDatasetes, JSONArray operationParams,
            String objName) {

        for (int beginIndex = 0; beginIndex < paramsOrDatasetes.length(); beginIndex++) {
            JSONObject currentNode = paramsOrDatasetes.getJSONObject(beginIndex);
            // The prefix grows by one TargetObject per level. A Param "id" under Customer under
            // Order gets SourceValue "Order.Customer.id", the reverse of the split in
            // formRelationships.
            insertParams(currentNode.getJSONArray(PARAM), objName
                    + currentNode.getString(TARGET_OBJECT) + ".", operationParams);

            if (!currentNode.isNull(RELATIONSHIP)) {
                generateParams(currentNode.getJSONArray(RELATIONSHIP), operationParams,
                        objName + currentNode.getString(TARGET_OBJECT) + ".");
            }
        }

    }

    private static void insertParams(JSONArray relationParams, String objName,
            JSONArray operationParams) {
        for (int paramIndex = 0; paramIndex < relationParams.length(); paramIndex++) {
            JSONObject paramObject = relationParams.getJSONObject(paramIndex);
            String oldValue = paramObject.getString(SOURCE_VALUE);
            paramObject.remove(SOURCE);
            paramObject.remove(SOURCE_VALUE);
            // The upper-case value still matches the case-insensitive "Relationship" check in
            // formRelationships, so unpruned output can be pruned again.
            paramObject.put(SOURCE, "RELATIONSHIP");
            paramObject.put(SOURCE_VALUE, objName + oldValue);
            JSONObject tempParam = new JSONObject();
            tempParam.put(PARAM, paramObject);
            operationParams.put(tempParam);
        }
    }

    /**
     * Makes sure every operation has its input, output and input header.
     * 
     * @param operations the operations to prepare
     */
    private static void prepareSyncOperation(List<Operation> operations) {
        for (Operation operation : operations) {
            if (operation.getInput() == null)
                operation.setInput(new Input());

            operation.getInput().getParamOrDataset();
            if (operation.getOutput() == null)
                operation.setOutput(new Output());

            operation.getOutput().getParamOrDataset();

            if (operation.getInputHeader() == null)
                operation.setInputHeader(new InputHeader());

            operation.getInputHeader().getParam();
        }
    }

    /**
     * 
     * This is a utility class; it is not meant to be instantiated.
     * 
     */
    private SyncScopeHelper() {

    }
}
