package com.lanrebex.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map from each key to a list of values, keeping the keys in insertion order.
 */
public class MultiMap<K, V> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final LinkedHashMap<K, List<V>> map;

	public MultiMap() {
		map = new LinkedHashMap<K, List<V>>();
	}

	public MultiMap(int initialCapacity, float loadFactor) {
		map = new LinkedHashMap<K, List<V>>(initialCapacity, loadFactor);
	}

	public void put(K key, V value) {
		List<V> list = map.get(key);
		// A list is created on a key's first put. Duplicate values are kept, in the order they
		// were put.
		if (list == null) map.put(key, list = new ArrayList<V>());
		list.add(value);
	}

	public void putAll(K key, List<V> values) {
		// Appends each value to the key's list. An empty list adds no key.
		for (V value : values) put(key, value);
	}

	/**
	 * @return The live list of values of the key, or null.
	 */
	public List<V> get(K key) {
		return map.get(key);
	}

	public V getFirst(K key) {
		List<V> list = map.get(key);
		// A key whose live list was emptied from outside also gives null.
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/**
	 * @return The values of every key equal to name ignoring case; never null.
	 */
	public List<V> getIgnoreCase(String name) {
		List<V> result = new ArrayList<V>();
		for (Map.Entry<K, List<V>> entry : map.entrySet()) {
			// Compares key.toString(), so any key type works. Null keys never match.
			if (entry.getKey() != null && entry.getKey().toString().equalsIgnoreCase(name)) result.addAll(entry.getValue());
		}
		return result;
	}

	public void removeAllIgnoreCase(String name) {
		// Removing through the iterator avoids a ConcurrentModificationException while scanning
		// the keys.
		for (Iterator<K> it = map.keySet().iterator(); it.hasNext();) {
			K key = it.next();
			if (key != null && key.toString().equalsIgnoreCase(name)) it.remove();
		}
	}

	public List<V> remove(K key) {
		return map.remove(key);
	}

	public Set<K> keySet() {
		return map.keySet();
	}

	public Set<Map.Entry<K, List<V>>> entrySet() {
		return map.entrySet();
	}

	/**
	 * @return All values of all keys, in key order.
	 */
	public List<V> values() {
		List<V> result = new ArrayList<V>();
		// Returns a new list, so changes to it do not touch the map.
		for (List<V> list : map.values()) result.addAll(list);
		return result;
	}

	public int size() {
		return map.size();
	}

	public void clear() {
		map.clear();
	}

	/**
	 * Joins every key-value pair as key, keyValueSeparator, value, and the pairs by pairSeparator;
	 * a null value is written as nullValue. With quoteValues, each value is put in double quotes.
	 */
	public String toString(String keyValueSeparator, String pairSeparator, boolean quoteValues, String nullValue) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Map.Entry<K, List<V>> entry : map.entrySet()) {
			for (V value : entry.getValue()) {
				if (!first) sb.append(pairSeparator);
				first = false;
				// a=[1,2], b=[null] with "=", "&", false, "x" gives a=1&a=2&b=x.
				String text = value == null ? nullValue : quoteValues ? "\"" + value + "\"" : value.toString();
				sb.append(entry.getKey()).append(keyValueSeparator).append(text);
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return map.toString();
	}
}
