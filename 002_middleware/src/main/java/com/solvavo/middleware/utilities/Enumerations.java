package com.solvavo.middleware.utilities;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Walks keys that come as an enumeration or iterator together with the values they look up.
 */
public final class Enumerations {

    private Enumerations() {
    }

    /**
     * @return each key mapped to the value looked up for it, in key order
     */
    public static <K, V> Map<K, V> toMap(final Enumeration<K> keys, final Function<K, V> valueOf) {
        final Map<K, V> map = new LinkedHashMap<>();
        while (keys.hasMoreElements()) {
            final K key = keys.nextElement();
            map.put(key, valueOf.apply(key));
        }
        return map;
    }

    /**
     * Gives each key with the value looked up for it to the action.
     */
    public static <K, V> void forEach(final Iterator<K> keys, final Function<K, V> valueOf,
            final BiConsumer<K, V> action) {
        keys.forEachRemaining(key -> action.accept(key, valueOf.apply(key)));
    }
}
