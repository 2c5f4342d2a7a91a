package com.lanriria.android.tools;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * A map of soft references: values can disappear at any time, and get then returns null.
 */
public class SoftCache<K,V> {
	
	private HashMap<K, SoftReference<V>> mMap;
	private final ReferenceQueue<V> mQueue;
	
    public SoftCache() {
        mMap = new HashMap<K, SoftReference<V>>();
        mQueue = new ReferenceQueue<V>();
    }
    
    /**
     * Executes when object are removed from the cache
     * @param ref
     */
	protected void onRemove(Reference<? extends V> ref) {		
	}
	
	public synchronized void put(K key, V value) {
		
		if (key == null || value == null) {
			return;
		}
		
		// Drop entries whose values were reclaimed by the garbage collector
		Reference<? extends V> r;
		// References of collected values are queued by the VM; they are purged only during put,
		// and onRemove then sees an already cleared reference.
		while ((r = mQueue.poll()) != null) {
			onRemove(r);
			mMap.values().remove(r);
        }
		
        // A replaced entry goes through onRemove, as a deleted one does.
        delete(key);
        mMap.put(key, new SoftReference<V>(value, mQueue));
	}

	public synchronized V get(K key) {
		if (key != null) {
			SoftReference<V> r = mMap.get(key);
			if (r != null) {
				return r.get();
			}
		}
		return null;
	}
	
	public synchronized void delete(K key) {
		SoftReference<V> r = mMap.remove(key);
		if (r != null) {
			onRemove(r);
		}
	}

}
