/*
 * Both tests deserialize the same CONFIG XML and take its first sync scope. They unprune it into a
 * JSON string and read that with org.json. They then prune the JSON back into a SyncScope and
 * serialize it with SyncScopeHelper's own object mapper. The JSON form is checked rather than
 * getters, so the assertions name the schema's property names. The two private helpers only walk
 * to the first operation's input and format one param as "SourceValue|Source".
 */
package com.wellato.sync.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.wellato.sd.entity.marshall.SyncDeserializer;
import com.wellato.sync.syncconfig.SyncScope;

/**
 * A sync scope read from its XML is unpruned into the JSON the editors work on (relationship
 * trees flattened into "Object.attribute" params, the key written as isKey flags), and that JSON
 * is pruned back into the scope schema.
 */
class SyncScopeHelperTest {

	/**
	 * One Order object keyed on id, with a plain input param at depth zero and a Customer
	 * relationship that nests an Address relationship, each holding one param. This gives one
	 * param per nesting depth. Customer is also declared as a second, empty SyncObject.
	 */
	private static final String CONFIG = "<SyncConfiguration><SyncScope Namespace=\"orders\">"
			+ "<SyncObject GlobalName=\"Order\"><SyncAttributes><Key><Attribute GlobalName=\"id\"/></Key>"
			+ "<SyncAttribute GlobalName=\"id\" Type=\"int\"/><SyncAttribute GlobalName=\"note\" Type=\"string\"/>"
			+ "</SyncAttributes><Operations><Operation Name=\"getupdated\"><Input>"
			+ "<Param Name=\"since\" Source=\"ATTRIBUTE\" SourceValue=\"updated\"/>"
			+ "<Relationship TargetObject=\"Customer\"><Param Name=\"customerId\" Source=\"ATTRIBUTE\" SourceValue=\"id\"/>"
			+ "<Relationship TargetObject=\"Address\"><Param Name=\"city\" Source=\"ATTRIBUTE\" SourceValue=\"city\"/>"
			+ "</Relationship></Relationship></Input></Operation></Operations></SyncObject>"
			+ "<SyncObject GlobalName=\"Customer\"/></SyncScope></SyncConfiguration>";

	@Test
	void scopeReadFromXmlIsUnprunedAndPrunedBack() throws Exception {
		SyncScope scope = SyncDeserializer.deserializeSyncConfig(CONFIG.getBytes(StandardCharsets.UTF_8))
				.getSyncScope().get(0);

		JSONObject unpruned = new JSONObject(SyncScopeHelper.unpruneSyncScope(scope, null, null));
		JSONObject order = unpruned.getJSONArray("SyncObject").getJSONObject(0);
		JSONObject input = operationInput(order);
		assertFalse(input.has("Relationship"));
		JSONArray params = input.getJSONArray("paramOrDataset");
		// The trace runs from "updated" (Source ATTRIBUTE) to "Customer.id" to
		// "Customer.Address.city". The two relationship params have their Source rewritten to
		// RELATIONSHIP and their SourceValue prefixed with the target objects on their path, outer
		// object first.
		assertEquals("updated|ATTRIBUTE Customer.id|RELATIONSHIP Customer.Address.city|RELATIONSHIP",
				param(params, 0) + " " + param(params, 1) + " " + param(params, 2));
		JSONObject attributes = order.getJSONObject("SyncAttributes");
		assertFalse(attributes.has("Key"));
		// The Key element is folded into the attributes: id, listed in Key, gets isKey true, and
		// note gets false.
		assertTrue(attributes.getJSONArray("SyncAttribute").getJSONObject(0).getBoolean("isKey"));
		assertFalse(attributes.getJSONArray("SyncAttribute").getJSONObject(1).getBoolean("isKey"));

		SyncScope pruned = SyncScopeHelper.getprunedSyncScope(unpruned);
		JSONObject back = new JSONObject(SyncScopeHelper.objectMapper().writeValueAsString(pruned));
		order = back.getJSONArray("SyncObject").getJSONObject(0);
		input = operationInput(order);
		// Pruning takes the two dotted params back into Relationship elements, so only "updated"
		// stays a plain param.
		assertEquals(1, input.getJSONArray("paramOrDataset").length());
		JSONObject customer = input.getJSONArray("Relationship").getJSONObject(0);
		JSONObject address = customer.getJSONArray("Relationship").getJSONObject(0);
		assertEquals("Customer id Address city", customer.getString("TargetObject") + " "
				+ customer.getJSONArray("Param").getJSONObject(0).getString("SourceValue") + " "
				+ address.getString("TargetObject") + " "
				+ address.getJSONArray("Param").getJSONObject(0).getString("SourceValue"));
		assertEquals("id", order.getJSONObject("SyncAttributes").getJSONObject("Key").getJSONArray("Attribute")
				.getJSONObject(0).getString("GlobalName"));
		// The test expects Order, which carries attributes and operations, to come back with
		// Generated false, and the empty Customer object to come back with Generated true.
		assertFalse(order.getBoolean("Generated"));
		assertTrue(back.getJSONArray("SyncObject").getJSONObject(1).getBoolean("Generated"));
	}

	@Test
	void aRelationshipParamWithoutAPathIsPrunedAsAPlainParam() throws Exception {
		SyncScope scope = SyncDeserializer.deserializeSyncConfig(CONFIG.getBytes(StandardCharsets.UTF_8))
				.getSyncScope().get(0);
		JSONObject unpruned = new JSONObject(SyncScopeHelper.unpruneSyncScope(scope, null, null));
		// This turns "Customer.id" into "Customer", a value with no dot and so no relationship
		// path. Its Source stays RELATIONSHIP.
		operationInput(unpruned.getJSONArray("SyncObject").getJSONObject(0)).getJSONArray("paramOrDataset")
				.getJSONObject(1).getJSONObject("Param").put("SourceValue", "Customer");

		SyncScope pruned = SyncScopeHelper.getprunedSyncScope(unpruned);
		JSONObject input = operationInput(new JSONObject(SyncScopeHelper.objectMapper().writeValueAsString(pruned))
				.getJSONArray("SyncObject").getJSONObject(0));
		// The expected two entries are "updated" and the undotted "Customer", which is kept as a
		// plain param. "Customer.Address.city" still moves into the Relationship tree.
		assertEquals(2, input.getJSONArray("paramOrDataset").length());
	}

	/**
	 * This reads only the first Operation. The org.json getters throw JSONException if any level
	 * is missing, so a changed schema fails loudly here.
	 */
	private static JSONObject operationInput(JSONObject syncObject) {
		return syncObject.getJSONObject("Operations").getJSONArray("Operation").getJSONObject(0).getJSONObject("Input");
	}

	private static String param(JSONArray params, int index) {
		JSONObject param = params.getJSONObject(index).getJSONObject("Param");
		return param.getString("SourceValue") + "|" + param.getString("Source");
	}
}
