package com.lanbelor.cs.store;

import com.lanbelor.codesystem.access.SpiritCodeSystem;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The store of the code systems in memory: each code system read (CSAccess) or deployed is kept here
 * under its name.
 */
public class CSStoreImpl {

	private static final CSStoreImpl INSTANCE = new CSStoreImpl();

	private final Map<String, SpiritCodeSystem> mapCS = new ConcurrentHashMap<String, SpiritCodeSystem>();

	private CSStoreImpl() {
	}

	public static CSStoreImpl instance() {
		return INSTANCE;
	}

	/**
	 * The code systems by name.
	 */
	public Map<String, SpiritCodeSystem> getMapCS() {
		return mapCS;
	}

	/**
	 * Reads the code system of that name again (from its classpath resource).
	 */
	public void reloadCS(String name) throws com.lanbelor.codesystem.exception.CodeSystemException {
		mapCS.remove(name);
		new com.lanbelor.codesystem.access.CSAccess<SpiritCodeSystem>(name, null).cs();
	}

	/**
	 * The names of the code systems loaded so far, sorted.
	 */
	public String[] allLoadedCS() {
		String[] names = mapCS.keySet().toArray(new String[0]);
		Arrays.sort(names);
		return names;
	}

	/**
	 * Stores a code system built in memory under that name, replacing one of the same name.
	 */
	public void addCS(String name, SpiritCodeSystem cs) {
		mapCS.put(name, cs);
	}
}
