package com.wellato.mobilefabric.util;

import java.util.LinkedHashMap;

/**
 * A JSON object read by {@link JSONReader}, keeping its members in document order.
 */
public class JSONReaderObject extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
