/*
 * Supplies the UTF-8 charset name and its Charset, resolved once at class load.
 */
package com.wellato.sd.constants;

import java.nio.charset.Charset;

public final class EncodingConstants {
	
	public static final String UTF_8_STR = "UTF-8";
	
	public static final Charset UTF_8 = Charset.forName(UTF_8_STR);
	
	private EncodingConstants() {
		  // restrict instantiation
	}

}
