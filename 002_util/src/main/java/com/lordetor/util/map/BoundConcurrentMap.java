package com.lordetor.util.map;

import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

/**
 * A named ConcurrentMap over the map it is given, which never holds more than its max size: a new
 * key past it first removes the least recently used entry (the order a ConcurrentLinkedHashMap
 * keeps; for another map, the first entry its iteration meets).
 */
public class BoundConcurrentMap<K, V> implements ConcurrentMap<K, V> {

    protected final ConcurrentMap<K, V> map;

    protected String name = getClass().getSimpleName();

    /**
     * With Integer.MAX_VALUE, put never evicts until setMaxSize lowers the bound.
     */
    protected int maxSize = Integer.MAX_VALUE;

    public BoundConcurrentMap(ConcurrentMap<K, V> map) {
        this.map = map;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public int getMaxSize() {
        return maxSize;
    }

    /**
     * A max size below the current size removes the least recently used entries at once.
     */
    public synchronized void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        // Trimmed under the same lock as put, so no put can add an entry between setting the bound
        // and trimming.
        trim(maxSize);
    }

    public boolean isFull() {
        // Not synchronized: the answer can be outdated once a concurrent put or remove finishes.
        return map.size() >= maxSize;
    }

    /**
     * Removes the least recently used entries until at most size are left.
     */
    protected void trim(int size) {
        // The isEmpty check ends the loop when size is negative: trim(-1), from put with maxSize
        // 0, would otherwise never stop on an empty map.
        while (map.size() > size && !map.isEmpty()) {
            Iterator<K> it;
            if (map instanceof ConcurrentLinkedHashMap) {
                // Asks for only the least recently used key, without walking the whole key set.
                it = ((ConcurrentLinkedHashMap<K, V>) map).ascendingKeySetWithLimit(1).iterator();
            } else {
                it = map.keySet().iterator();
            }
            // remove and clear run without the lock and can empty the map after the size check.
            if (!it.hasNext()) {
                break;
            }
            map.remove(it.next());
        }
    }

    @Override
    public synchronized V put(K key, V value) {
        // Only a new key needs room. Trimming to maxSize - 1 leaves the put at most at maxSize.
        // Example: maxSize 3 with 3 entries drops one before a fourth key goes in.
        if (!map.containsKey(key)) {
            trim(maxSize - 1);
        }
        return map.put(key, value);
    }

    @Override
    public synchronized V putIfAbsent(K key, V value) {
        if (!map.containsKey(key)) {
            trim(maxSize - 1);
        }
        return map.putIfAbsent(key, value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        // One put per entry, so each new key evicts as needed; the whole call is not atomic.
        for (Map.Entry<? extends K, ? extends V> e : m.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    @Override
    public V get(Object key) {
        return map.get(key);
    }

    @Override
    public V remove(Object key) {
        // Reads and removals go straight to the wrapped map without the lock, since they never
        // grow it.
        return map.remove(key);
    }

    @Override
    public boolean remove(Object key, Object value) {
        return map.remove(key, value);
    }

    @Override
    public boolean replace(K key, V oldValue, V newValue) {
        // replace only changes existing keys, so the size never grows and no trim is needed.
        return map.replace(key, oldValue, newValue);
    }

    @Override
    public V replace(K key, V value) {
        return map.replace(key, value);
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Set<K> keySet() {
        return map.keySet();
    }

    @Override
    public Collection<V> values() {
        return map.values();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return map.entrySet();
    }
}
