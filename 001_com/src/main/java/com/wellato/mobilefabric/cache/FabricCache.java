package com.wellato.mobilefabric.cache;

/**
 * A cache shared by the nodes of a cluster.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public interface FabricCache<K, V> {

    /**
     * @return the value stored under the key, or null
     */
    V retrieveFromCache(K key);

    /**
     * @return the value stored compressed under the key, uncompressed, or null
     */
    V retrieveFromCacheAndDecompress(K key);

    void insertIntoCache(K key, V value);

    /**
     * @param expirySeconds how long the entry is kept
     */
    void insertIntoCache(K key, V value, int expirySeconds);

    /**
     * Stores the value compressed.
     *
     * @param expirySeconds how long the entry is kept
     */
    void compressAndInsertIntoCache(K key, V value, int expirySeconds);

    /**
     * @return whether an entry was removed
     */
    boolean removeFromCache(K key);
}
