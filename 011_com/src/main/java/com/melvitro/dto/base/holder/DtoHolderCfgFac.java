package com.melvitro.dto.base.holder;

import java.util.HashMap;

public class DtoHolderCfgFac {
	/**
	 * Shared by every instance of the factory, so a config created through one instance is
	 * returned by all others until clear() empties the map.
	 */
	private final static HashMap mapDtoHolderCfg = new HashMap();


	// clear all cached holder configs
	public static void clear() {
		synchronized (mapDtoHolderCfg) {
			mapDtoHolderCfg.clear();
		}
	}

	public DtoHolderCfgFac() {

	}

	// holder key for get the same holder config object from different client holders
	public DtoHolderCfg getHolderCfg(String HolderCfgName) throws Exception {
		System.currentTimeMillis();
		DtoHolderCfg objholderCfg;
		synchronized (mapDtoHolderCfg) {
			objholderCfg = (DtoHolderCfg) mapDtoHolderCfg.get(HolderCfgName);
		}

		if (objholderCfg == null) {
			// new config object create and store in Map
			objholderCfg = init(HolderCfgName);
		}
		return objholderCfg;
	}

	/**
	 * Synchronized re-check so that two callers missing the map at the same time still end up with
	 * one DtoHolderCfg per name.
	 */
	private DtoHolderCfg init(String HolderCfgName) throws Exception {
		synchronized (mapDtoHolderCfg) {
			DtoHolderCfg hc = (DtoHolderCfg) mapDtoHolderCfg.get(HolderCfgName);

			if (hc != null) {
				return hc;
			}
			hc = new DtoHolderCfg(HolderCfgName);
			mapDtoHolderCfg.put(HolderCfgName, hc);
			return hc;
		}
	}
}
