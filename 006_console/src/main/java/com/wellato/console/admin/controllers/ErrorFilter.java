/*
 * Lists three error filter modes: include errors, exclude errors, errors only.
 */
package com.wellato.console.admin.controllers;

public enum ErrorFilter {

	INCLUDE_ERRORS,

	EXCLUDE_ERRORS,

	ERRORS_ONLY;
}
