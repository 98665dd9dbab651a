/*
 * Maps verb kinds to strings and back: each constant carries a name returned by toString, and
 * fromString looks that name up in a static map.
 */
package com.wellato.sd.entity;

import java.util.HashMap;
import java.util.Map;

public enum VerbType {

    MappedToBackend("MappedToBackend"),
    ClientJavaScript("ClientJavaScript"),
    ServerJavaScript("ServerJavaScript");

    private final String name;
    private static Map<String, VerbType> stringToEnumMap = new HashMap<String, VerbType>();

    static {
        for (VerbType verbType : VerbType.values()) {
            stringToEnumMap.put(verbType.toString(), verbType);
        }
    }

    private VerbType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public static VerbType fromString(String string) {
        return stringToEnumMap.get(string);
    }
}
