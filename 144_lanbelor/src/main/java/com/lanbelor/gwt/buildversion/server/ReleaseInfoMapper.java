package com.lanbelor.gwt.buildversion.server;

import java.util.HashMap;

/**
 * Simple mapper for the ehr portal application name to release info class.
 * 
 *
 */
final class ReleaseInfoMapper {

	/**
	 * The keys are the "applicationName" context init parameter values, and each maps to a class
	 * name that is loaded by reflection.
	 */
	private static HashMap<String, String> releaseInfoMap;
	
	/* 
	 * Static initializer
	 */
	static {
		releaseInfoMap = new HashMap<String, String>();
		releaseInfoMap.put("SpiritAdminCentre", "com.lanbelor.productreleaseinfo.spiritadmincentre.AppReleaseInfo");
		releaseInfoMap.put("SpiritHealthPortal", "com.lanbelor.releaseinfo.spirithealthportal.AppReleaseInfo");
		releaseInfoMap.put("SpiritPatientPortal", "com.lanbelor.releaseinfo.spiritpatientportal.AppReleaseInfo");
		releaseInfoMap.put("SpiritTransaktionslogNoebis", "com.lanbelor.releaseinfo.spirittransaktionslognoebis.AppReleaseInfo");
		releaseInfoMap.put("SpiritHpdAdministrator", "com.lanbelor.releaseinfo.spirithpdadmin.AppReleaseInfo");
		releaseInfoMap.put("SpiritApplicationCockpit", "com.lanbelor.releaseinfo.spiritapplicationcockpit.AppReleaseInfo");
		releaseInfoMap.put("SpiritClearingManager", "com.lanbelor.releaseinfo.spiritclearingmanager.AppReleaseInfo");
		releaseInfoMap.put("SpiritConsultationPortal", "com.lanbelor.releaseinfo.spiritconsultationportal.AppReleaseInfo");
		releaseInfoMap.put("SpiritAnnouncementPortal", "com.lanbelor.releaseinfo.spiritannouncementportal.AppReleaseInfo");
		// Two names point to the same class, so either spelling of the application name resolves.
		releaseInfoMap.put("AnnouncementPortal", "com.lanbelor.releaseinfo.spiritannouncementportal.AppReleaseInfo");
	}

	private ReleaseInfoMapper() {
		
	}
	
	/**
	 * Get the full classname of the release info class, using the application name as parameter.
	 * 
	 * @param ehrApplicationName e.g. SpiritHealthPortal or SpiritTransaktionslogNoebis
	 * @return the full classname, e.g. com.lanbelor.releaseinfo.spirithealthportal.AppReleaseInfo
	 */
	static String getReleaseInfoClass(String ehrApplicationName) {
		// An unknown or null name returns null, and the caller turns that into an error.
		return releaseInfoMap.get(ehrApplicationName);
	}
}
