/*
 * Keeps arbitrary values under string keys in a HashMap, so a null key or value is accepted, and
 * get returns null both for missing keys and for null-valued ones.
 */
package com.lanlemex.util;

import java.util.HashMap;
import java.util.Map;

public class LocalBundle {
	private Map<String, Object> mMap;

	public LocalBundle() {
		mMap = new HashMap<String, Object>();
	}

	public void clear() {
		mMap.clear();
	}
	
	public boolean containsKey(String key) {
		return mMap.containsKey(key);
	}
	
	public Object get(String key) {
		return mMap.get(key);
	}

	public void put(String key, Object value) {
		mMap.put(key, value);
	}

	public void remove(String key) {
		mMap.remove(key);
	}
}
