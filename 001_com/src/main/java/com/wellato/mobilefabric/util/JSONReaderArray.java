package com.wellato.mobilefabric.util;

import java.util.ArrayList;

/**
 * A JSON array read by {@link JSONReader}.
 */
public class JSONReaderArray extends ArrayList<Object> {

    private static final long serialVersionUID = 1L;
}
