/*
 * Builds SDSArea values whose names and relative paths come from the EhrApplication application
 * name and, for session areas, the session id. The private variants append "ext_" plus the key as
 * a further path level and "_" plus the key to the name, then set both flags from the arguments.
 * The plain variants leave both flags at true. getSDSArea passes every argument through unchanged.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data.store;

import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;

import java.io.File;

public class SDSAreaFac {

	/**
	 * With application name Demo the path is appStores, separator, Demo, and the name is
	 * AppStore_Demo.
	 */
	public static SDSArea getSDSApplicationArea() {
		//store in application scope
		String areaPath  = "appStores"+File.separatorChar+EhrApplication.getInstance().getApplicationName();
		return new SDSAreaBase(SDSArea.APPLICATION_SCOPE,areaPath,"AppStore_"+EhrApplication.getInstance().getApplicationName());
	}
	
	/**
	 * getSessionId is called on session, so a null session throws NullPointerException.
	 */
	public static SDSArea getSDSSessionArea(EhrSessionBase session) {
		//store in session scope
		String areaPath  = "sessionStores"+File.separatorChar+"App_"+EhrApplication.getInstance().getApplicationName()+File.separatorChar+"SessionStore_"+session.getSessionId();
		return new SDSAreaBase(SDSArea.SESSSION_SCOPE,areaPath,"SessionStore_"+session.getSessionId());
	}
	
	public static SDSArea getPrivateSDSApplicationArea(String sareaKey,boolean useAreaLock,boolean useLinkedMap) {
		//create a path containing the areaKey
		String areaPath  = "appStores"+File.separatorChar+EhrApplication.getInstance().getApplicationName()+File.separatorChar+"ext_"+sareaKey;
		SDSAreaBase area = new SDSAreaBase(SDSArea.APPLICATION_SCOPE,areaPath,"AppStore_"+EhrApplication.getInstance().getApplicationName()+"_"+sareaKey);
		area.setUseAreaLock(useAreaLock);
		area.setUseLinkedMap(useLinkedMap);
		return area;
	}

	/**
	 * With application Demo, session id 42 and key k on a '/' system, the path is
	 * sessionStores/App_Demo/SessionStore_42/ext_k and the name is SessionStore_42_k.
	 */
	public static SDSArea getPrivateSDSSessionArea(EhrSessionBase session,String sareaKey,boolean useAreaLock,boolean useLinkedMap) {
		//create a path containing the areaKey
		String areaPath  = "sessionStores"+File.separatorChar+"App_"+EhrApplication.getInstance().getApplicationName()+File.separatorChar+"SessionStore_"+session.getSessionId()+File.separatorChar+"ext_"+sareaKey;
		SDSAreaBase area = new SDSAreaBase(SDSArea.SESSSION_SCOPE,areaPath,"SessionStore_"+session.getSessionId()+"_"+sareaKey);
		area.setUseAreaLock(useAreaLock);
		area.setUseLinkedMap(useLinkedMap);
		return area;
	}	
	
	/**
	 * No checks are made, so any int is accepted as scope and toString then reports it as
	 * unknownScope.
	 */
	public static SDSArea getSDSArea(int usedDataStoreScope,String areaPath,String areaName,boolean useAreaLock,boolean useLinkedMap) {
		SDSAreaBase area = new SDSAreaBase(usedDataStoreScope,areaPath,areaName);
		area.setUseAreaLock(useAreaLock);
		area.setUseLinkedMap(useLinkedMap);		
		return area;
	}	

}
