package com.wellato.console.tools.build;

/**
 * Represents a build platform
 */
enum BuildPlatform {
	/**
	 * Only these two platforms exist; the constant names are the exact spellings a valueOf lookup
	 * must match.
	 */
	IOS, ANDROID;
}
