/*
 * Base store settings: an array of SDSArea.CLEAN_* codes that decides when content is deleted,
 * defaulting to session destroy. isFsStore and isMemStore look at whether the runtime object is an
 * SDSFsBehavior, so plain SDSBehavior and SDSMemBehavior instances count as memory stores.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data.store;

import java.io.Serializable;

public class SDSBehavior implements Serializable{

	private static final long serialVersionUID = -5113374919911760683L;
	
	/**
	 * Define your handling when the store content should be deleted. You must take
	 * the SDSArea.CLEAN_* constants.
	 */
	int[] cleanUpHandling = new int[]{SDSArea.CLEAN_ON_SESSION_DESTROY};
	
	/**
	 * Each code adds its name and a comma, including after the last one, and unknown codes add
	 * unknownCleanUpHandling. For example {2,3} gives CLEAN_ON_SESSION_DESTROY,CLEAN_ON_TIMER_END,
	 * and an empty array gives an empty string.
	 */
	public String cleanUpHandlingToString() {
		String result = "";
		for (int i = 0 ; i < cleanUpHandling.length ; i++) {
			if (cleanUpHandling[i] == SDSArea.CLEAN_NEVER) {
				result+="CLEAN_NEVER,";
				continue;					
			} else
			if (cleanUpHandling[i] == SDSArea.CLEAN_ON_FIRST_READ) {
				result+="CLEAN_ON_FIRST_READ,";
				continue;					
			} else
			if (cleanUpHandling[i] == SDSArea.CLEAN_ON_SESSION_DESTROY) {
				result+="CLEAN_ON_SESSION_DESTROY,";
				continue;					
			} else
			if (cleanUpHandling[i] == SDSArea.CLEAN_ON_APPLICATION_DESTROY) {
				result+="CLEAN_ON_APPLICATION_DESTROY,";
				continue;					
			} else				
			if (cleanUpHandling[i] == SDSArea.CLEAN_ON_TIMER_END) {
				result+="CLEAN_ON_TIMER_END,";
				continue;					
			} else {
				result+="unknownCleanUpHandling,";
			}
		}
		return result;
	}
	
	public boolean isFsStore() {	
		return (this instanceof SDSFsBehavior);
	}

	public boolean isMemStore() {
		return !(this instanceof SDSFsBehavior);
	}		
	
	/**
	 * The caller's array is kept as is, not copied, so later changes to it show through; null
	 * makes cleanUpHandlingToString throw.
	 */
	public void setCleanUpHandling(int[] cleanUpHandling) {
		this.cleanUpHandling = cleanUpHandling;
	}
	
	public int[] getCleanUpHandling() {
		return this.cleanUpHandling;
	}
	
}
