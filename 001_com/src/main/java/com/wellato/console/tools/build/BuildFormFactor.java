/*
 * The form factors whose names BuildLogger appends to a platform type on each per-platform status
 * line.
 */
package com.wellato.console.tools.build;

enum BuildFormFactor {
	MOBILE,
	TABLET,
	UNIVERSAL
}
