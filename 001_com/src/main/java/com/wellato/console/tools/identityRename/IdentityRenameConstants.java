/*
 * Holds shared string keys: the config key and the getMapping.json file name.
 */
package com.wellato.console.tools.identityRename;

public final class IdentityRenameConstants {

	public static final String CONFIG_KEY = "config";
	public static final String VERB_FILE_NAME_GET = "getMapping.json";

	private IdentityRenameConstants() {}
}
