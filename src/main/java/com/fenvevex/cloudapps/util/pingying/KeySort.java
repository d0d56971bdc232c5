/*
 * Generic callback that returns the key of type K for a value of type V.
 */
package com.fenvevex.cloudapps.util.pingying;

public interface KeySort<K, V> {
    public K getKey(V v);
}
