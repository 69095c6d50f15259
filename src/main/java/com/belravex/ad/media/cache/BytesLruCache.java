/*
 * Keeps byte arrays keyed by strings in an access-ordered LinkedHashMap, tracks their total
 * element count, and evicts the least recently used entries once that count passes a maximum. put
 * adds the new value's length to the running size and subtracts the length of any value it
 * replaces, then calls trimToSize. trimToSize removes entries from the head of the map, which is
 * the least recently accessed, until the size fits. Every map access and size update happens under
 * the instance lock, so the size and the map stay in step across threads.
 */
package com.belravex.ad.media.cache;

import android.annotation.SuppressLint;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class BytesLruCache{
	private final LinkedHashMap<String, Byte[]> map;
	private final int maxSize;
	private int size;
	public BytesLruCache(int maxSize) { 
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0"); 
		} 
		this.maxSize = maxSize;
		// The third argument, true, orders iteration by access, so get and put move an entry to
		// the tail and the head becomes the first to evict.
		this.map = new LinkedHashMap<String, Byte[]>(0, 0.75f, true);
	}
	public final Byte[] get(String key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}
		Byte[] mapValue;
		synchronized (this) {
			mapValue = map.get(key);
		} 
		return mapValue; 
	}
	
	public final boolean put(String key, Byte[] value) {
		if (key == null || value == null) {
			throw new NullPointerException("key == null || value == null");
		}
		
		synchronized (this) {
			size += sizeOf(key, value);
			Byte[] previous = map.put(key, value);
			if (previous != null) {
				size -= sizeOf(key, previous); 
			}
		}
		// Runs outside the lock, but takes the lock again on each pass of its loop.
		trimToSize(maxSize);
		return true;
	}
	
	private void trimToSize(int maxSize) {
		while (true) {
			String key; Byte[] value;
			synchronized (this) {
				if (size < 0 || (map.isEmpty() && size != 0)) {
					throw new IllegalStateException(getClass().getName()
							+ ".sizeOf() is reporting inconsistent results!");
				}
				
				// For example, with maxSize 10, two entries of length 6 give a size of 12, so the
				// older entry is removed and the size drops to 6.
				if (size <= maxSize || map.isEmpty()) {
					break;
				}
				
				Map.Entry<String, Byte[]> toEvict = map.entrySet().iterator().next();
				if (toEvict == null) {
					break;
				}
				key = toEvict.getKey();
				value = toEvict.getValue();
				 map.remove(key); 
				 size -= sizeOf(key, value); 
			} 
		} 
	}
	
	public final Byte[] remove(String key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}
		Byte[] previous; 
		synchronized (this) {
			previous = map.remove(key); 
			if (previous != null) {
				size -= sizeOf(key, previous); 
			} 
		} 
		return previous; 
	}
	
	public Collection<String> keySet(){
		synchronized (this) {
			return new HashSet<String>(map.keySet());
		} 
	}
	
	public void evictAll() {
		// With -1, no size can satisfy size <= maxSize, so entries are removed until the map is
		// empty.
		trimToSize(-1); 
	}
	
	private int sizeOf(String key, Byte[] value) {
		// The size is counted in array elements, not in entries.
		return value.length; 
	}
	 @SuppressLint("DefaultLocale")
	@Override
	public final synchronized String toString() {
		return String.format("LruCache[maxSize=%d]", maxSize);
	}
}
