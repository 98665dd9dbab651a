/*
 * Checks how DynamicLogManager sets the filterLevel entry of log4j's ThreadContext from
 * per-criteria JSON maps of value to level. Each test clears the ThreadContext in finally, because
 * the map is bound to the thread and would otherwise carry over to the next test on it.
 */
package com.wellato.mobilefabric.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.apache.logging.log4j.ThreadContext;
import org.junit.jupiter.api.Test;

class DynamicLogManagerTest {

	@Test
	void theFilterLevelTakesTheMostVerboseMatchAndIsRecomputedOnReset() {
		DynamicLogManager manager = deviceAndUserManager();
		try {
			manager.matchAndSetLevel("user", "ann");
			assertEquals("INFO", ThreadContext.get("filterLevel"));
			// dev-9 is not in the device map, so the level set by user ann stays.
			manager.matchAndSetLevel("device", "dev-9");
			assertEquals("INFO", ThreadContext.get("filterLevel"));
			manager.matchAndSetLevel("device", "dev-7");
			manager.matchAndSetLevel("user", "ann");
			// Both criteria now match. DEBUG is more verbose than INFO, so DEBUG wins.
			assertEquals("DEBUG", ThreadContext.get("filterLevel"));

			// Resetting device leaves only ann's INFO, and the level is recomputed from it.
			manager.resetCriteriaLevel("device");
			assertEquals("INFO", ThreadContext.get("filterLevel"));
			manager.resetLevel();
			assertNull(ThreadContext.get("filterLevel"));
			// resetLevel also removes the criteria values it stored, not only the level.
			assertNull(ThreadContext.get("user"));
		} finally {
			ThreadContext.clearMap();
		}
	}

	@Test
	void resettingTheOnlyMatchedCriteriaLeavesNoFilterLevel() {
		DynamicLogManager manager = deviceAndUserManager();
		try {
			manager.matchAndSetLevel("device", "dev-7");
			manager.resetCriteriaLevel("device");
			assertNull(ThreadContext.get("filterLevel"));
		} finally {
			ThreadContext.clearMap();
		}
	}

	/** Device dev-7 logs at DEBUG, user ann at INFO. */
	private static DynamicLogManager deviceAndUserManager() {
		// The first argument is the ThreadContext key that receives the computed level.
		return DynamicLogManager.create("filterLevel").add("device", "{\"dev-7\": \"DEBUG\"}").add("user", "{\"ann\": \"INFO\"}");
	}
}
