/*
 * Bounded map that drops its least recently accessed entry once an insertion pushes its size past
 * entryMax.
 */
package com.lge.sns.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRUHashMap<K, V> extends LinkedHashMap<K, V> {

    int entryMax;

    public LRUHashMap(int entryMax) {
        // The capacity fits entryMax entries under the 0.75 load factor, so entryMax 30 asks for
        // 41. Passing true orders entries by access, so reads also refresh them.
        super(entryMax * 4 / 3 + 1, 0.75f, true);
        this.entryMax = entryMax;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > entryMax;
    }

}
