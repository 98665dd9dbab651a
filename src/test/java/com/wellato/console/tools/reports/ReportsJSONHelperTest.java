/*
 * Checks ReportsJSONHelper.compareJSONFiles on custom-metric arrays. Entries compare by content
 * with the named id field ignored, whatever their order. A path with no file behaves as an empty
 * set of metrics.
 */
package com.wellato.console.tools.reports;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportsJSONHelperTest {

	@TempDir
	Path dir;

	private String file(String name, String json) throws Exception {
		return Files.writeString(dir.resolve(name), json).toString();
	}

	@Test
	void customMetricsCompareWithoutTheirIdsAndMissingMeansNone() throws Exception {
		String shop = file("a.json", "[{\"mid\":1,\"name\":\"orders\"},{\"mid\":2,\"name\":\"cart\"}]");
		// The names are the same, but the ids and the order differ, so the files compare equal.
		assertTrue(ReportsJSONHelper.compareJSONFiles(shop, file("b.json", "[{\"mid\":8,\"name\":\"cart\"},{\"mid\":7,\"name\":\"orders\"}]"), "mid"));
		assertFalse(ReportsJSONHelper.compareJSONFiles(shop, file("c.json", "[{\"mid\":1,\"name\":\"orders\"},{\"mid\":2,\"name\":\"refunds\"}]"), "mid"));

		String none = dir.resolve("none.json").toString();
		// Neither file was written, so both count as having no metrics.
		assertTrue(ReportsJSONHelper.compareJSONFiles(none, dir.resolve("none2.json").toString(), "mid"));
		assertFalse(ReportsJSONHelper.compareJSONFiles(none, shop, "mid"));
	}
}
