package com.lanbelor.ehr.base.plugin.dataStore.data.store;

/**
 * Describes a store area: its scope, name, file path, and whether it uses a linked map and an area
 * lock.
 */
public interface SDSArea {

	/**
	 * Clean-up handling constants: they define when the content of a store area is deleted.
	 */
	public final static int CLEAN_ON_FIRST_READ = 1;
	/**
	 * SDSBehavior keeps these codes in its cleanUpHandling array.
	 */
	public final static int CLEAN_ON_SESSION_DESTROY = 2;	
	public final static int CLEAN_ON_TIMER_END = 3;
	public final static int CLEAN_NEVER = 4 ;
	public final static int CLEAN_ON_APPLICATION_DESTROY = 5;
	
	
	/**
	 * We are running in application Scope.
	 */
	public final static int APPLICATION_SCOPE = 0 ;
	
	/**
	 * We are running in session Scope.
	 */
	public final static int SESSSION_SCOPE = 1 ;
	
	public boolean useLinkedMap();
	
	public boolean useAreaLock();
	
	public int getUsedDataStoreScope();
	
	public String getAreaName();
	
	public String getAreaPath();
	
	@Override
	public String toString();

	
	
}
