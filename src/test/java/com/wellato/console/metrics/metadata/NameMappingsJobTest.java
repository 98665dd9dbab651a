/*
 * Runs the same sequence for form mappings and then for service mappings: create, duplicate,
 * reject, list, update, read and delete. The two kinds differ only in path and in their id and
 * name field names. A mapping for app cj15app is created, posted again, and followed by one whose
 * name holds script markup. The listing's numeric id then drives the update, the read and the
 * delete.
 */
package com.wellato.console.metrics.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.wellato.console.ConsoleWeb;

import java.net.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The reports' form and service name mappings, kept through the started console as its administrator. */
class NameMappingsJobTest {

	@Test
	void formAndServiceMappingsAreCreatedListedUpdatedAndDeletedAndBadInputIsRefused() throws Exception {
		ConsoleWeb web = ConsoleWeb.admin();
		for (String kind : new String[] { "form", "service" }) {
			String path = "/console/metadata/" + kind;
			String id = kind + "id";
			String name = kind + "name";
			JSONObject mapping = new JSONObject().put("aid", "cj15app").put(id, "cj15" + kind).put(name, "First");
			// Mappings are posted as an array; the first post answers 201 and the same mapping
			// again answers 409.
			assertEquals(201, web.write("POST", path, "application/json", new JSONArray().put(mapping).toString()).statusCode());
			assertEquals(409, web.write("POST", path, "application/json", new JSONArray().put(mapping).toString()).statusCode());
			JSONObject bad = new JSONObject().put("aid", "cj15app").put(id, "cj15other").put(name, "<script>alert(1)</script>");
			HttpResponse<String> refused = web.write("POST", path, "application/json", new JSONArray().put(bad).toString());
			assertEquals(400, refused.statusCode());
			assertEquals((kind.equals("form") ? "Form" : "Service") + " name contains malicious text. Please provide valid input.",
					new JSONObject(refused.body()).getString("message"));

			JSONArray listed = new JSONArray(web.get(path + "?aid=cj15app").body());
			// Only one mapping is listed because the refused one was never stored; the listing is
			// the failure message.
			assertEquals(1, listed.length(), listed.toString());
			long mappingId = listed.getJSONObject(0).getLong("id");
			// The update needs the id taken from the listing.
			mapping.put("id", mappingId).put(name, "Renamed");
			assertEquals("SUCCESS", new JSONObject(web.write("PUT", path, "application/json", new JSONArray().put(mapping).toString())
					.body()).getString("status"));
			assertEquals("Renamed", new JSONObject(web.get(path + "/" + mappingId).body()).getString(name));

			// Delete answers a bare text fragment, compared verbatim.
			assertEquals("\"status\": \"OK\"", web.write("DELETE", path + "/" + mappingId, "application/json", "").body());
			// Once deleted, the mapping reads as 404.
			assertEquals(404, web.get(path + "/" + mappingId).statusCode());
		}
	}
}
