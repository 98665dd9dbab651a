package com.wellato.web;

import java.util.List;
import java.util.Set;

/**
 * Markup names of the device detection.
 */
public final class WEBConstants {

	/**
	 * The markups a device's markup is reduced to, in the order they are tried.
	 */
	public static final List<String> SIMPLE_MARKUPS = List.of("nth", "bjs", "wml", "xhtml/small", "xhtml/medium",
			"xhtml/large");

	/**
	 * The markups that get the default image category when the device's width gives none.
	 */
	public static final Set<String> DEFAULT_IMAGE_MARKUP = Set.of("nth", "bjs", "win", "bb5");

	private WEBConstants() {
	}
}
