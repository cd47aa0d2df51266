/*
 * Keeps entries by string key and, once startClearingThread is called, sweeps them on one
 * scheduled thread, dropping each entry whose creation time plus maxCacheTimeInMillis has passed.
 * The put, get, remove and sweep steps all lock on the map itself, so a sweep and a caller never
 * change it at the same moment.
 */
package com.lanbelor.ehr.base.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class EhrBasePluginCacheSimple<V extends EhrBasePluginCacheSimpleEntry> {
	
	protected HashMap<String, V> cache = new HashMap<String, V>(0);
	
	protected String cacheName = null;
	
	protected long maxCacheTimeInMillis = 0;
	
	protected ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(1);
	
	protected boolean clearingThreadRunning = false;
	
	public EhrBasePluginCacheSimple(String cacheName) {
		// The default lifetime is 5 * 60 * 1000 = 300000 ms, five minutes.
		this(cacheName, 5 * 60 * 1000);
	}
	
	public EhrBasePluginCacheSimple(String cacheName, long maxCacheTimeInMillis) {
		this.cacheName = cacheName;
		this.maxCacheTimeInMillis = maxCacheTimeInMillis;
	}
	
	public void startClearingThread() {
		// The default sweep period is 60000 ms, one minute.
		this.startClearingThread((long) (60 * 1000));
	}
	
	public void startClearingThread(long period) {
		// The flag keeps a repeated call from scheduling a second sweep; the first sweep starts
		// with no delay.
		if(!clearingThreadRunning) {
			
			scheduledThreadPool.scheduleAtFixedRate(
				new Runnable() {
					
					@Override
					public void run() {
						System.out.println("EhrBasePluginCacheSimple-" + cacheName + "-ClearingThread: Current size: " + cache.size());
						synchronized(cache) {
							for(Iterator<Map.Entry<String, V>> iterator = cache.entrySet().iterator(); iterator.hasNext(); ) {								
								Map.Entry<String, V> currentCacheEntry = iterator.next();
								
								long now = System.currentTimeMillis();
								
								// Example: with the default lifetime, an entry created at t=1000
								// is removed by the first sweep at or after t=301001.
								if(now > (currentCacheEntry.getValue().getCreationTimeMillis() + maxCacheTimeInMillis)) {
									System.out.println("EhrBasePluginCacheSimple-" + cacheName + "-ClearingThread: Removing entry: " + currentCacheEntry.getKey());						
									// Removing through the iterator keeps the loop valid while the
									// map shrinks.
									iterator.remove();
								}
							}
						}
					}
				},
				0,
				period,
				TimeUnit.MILLISECONDS
			);
			
			clearingThreadRunning = true;
		}
	}
	
	public void cacheEntry(String key, V value) {
		synchronized(cache) {
			// A put on an existing key replaces the entry, so the new value's creation time then
			// decides when it is evicted.
			cache.put(key, value);
		}
	}
	
	public V retrieveCacheEntry(String key) {
		synchronized(cache) {
			return cache.get(key);
		}
	}
	
	public V removeCacheEntry(String key) {
		synchronized(cache) {
			return cache.remove(key);
		}
	}
}
