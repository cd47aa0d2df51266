/*
 * Holds the settings of one store area: a scope code, a path, a name, and two flags for linked-map
 * use and area locking. The constructor takes the first three. Both flags start as true and change
 * only through the setters, which SDSAreaFac calls right after construction. The class and its
 * constructor are package-private, so code outside this package sees instances only through the
 * SDSArea interface.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data.store;

import java.io.Serializable;

final class SDSAreaBase implements SDSArea,Serializable {

	private static final long serialVersionUID = -2919716350430406349L;

	/**
	 * The value -1 matches neither APPLICATION_SCOPE (0) nor SESSSION_SCOPE (1), but the
	 * constructor always overwrites it.
	 */
	private int usedDataStoreScope = -1 ;
	
	private String areaName = null ;
	
	private String areaPath  = null ;

	private boolean usedLinkdMap = true;

	private boolean useAreaLock = true;		
	
	SDSAreaBase(int usedDataStoreScope,String areaPath,String areaName) {
		this.usedDataStoreScope = usedDataStoreScope;
		this.areaPath = areaPath;
		this.areaName = areaName;
	}

	@Override
	public boolean useLinkedMap() {
		return this.usedLinkdMap;
	}
	
	public void setUseLinkedMap(boolean usedLinkdMap) {
		this.usedLinkdMap = usedLinkdMap;
	}
	
	@Override
	public boolean useAreaLock() {
		return this.useAreaLock;
	}
	
	public void setUseAreaLock(boolean useAreaLock) {
		this.useAreaLock = useAreaLock;
	}	
	
	@Override
	public int getUsedDataStoreScope() {
		return usedDataStoreScope;
	}

	public void setUsedDataStoreScope(int usedDataStoreScope) {
		this.usedDataStoreScope = usedDataStoreScope;
	}

	@Override
	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}		

	@Override
	public String getAreaPath() {
		return this.areaPath;
	}

	public void setAreaPath(String areaPath) {
		this.areaPath  = areaPath;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Scope 1 prints as SessionScope, 0 as ApplicationScope and any other value as
		// unknownScope; a null name or path prints as null.
		String result = "SDSArea : usedScope '" + ((this.usedDataStoreScope==SDSArea.SESSSION_SCOPE)?"SessionScope":((this.usedDataStoreScope==SDSArea.APPLICATION_SCOPE)?"ApplicationScope":"unknownScope"))+"', areName '"+this.areaName+"', areaPath '"+this.areaPath + "'";
		return result;
	}
}
