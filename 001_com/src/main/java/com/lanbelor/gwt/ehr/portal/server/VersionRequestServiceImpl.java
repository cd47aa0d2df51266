/*
 * Reports the application's release information to the client as three strings. requestVersion
 * loads a ReleaseInfo implementation by reflection, first under one class name and then under the
 * same name with different letter case. It returns null when neither class loads.
 */
package com.lanbelor.gwt.ehr.portal.server;

import com.lanbelor.gwt.ehr.gui.client.rpc.VersionRequestService;
import com.lanbelor.gwt.rpc.server.VerboseRemoteServiceServlet;
import com.lanbelor.releaseinfo.ReleaseInfo;

public class VersionRequestServiceImpl
	extends VerboseRemoteServiceServlet
		implements VersionRequestService {
	
	public static void main(String[] args) throws Exception {
		
		System.out.println(new VersionRequestServiceImpl().requestVersion());
	}
	
	private static final long serialVersionUID = -5813235865982808092L;

	@Override
	public String[] requestVersion() throws Exception {
		
		try {
			
			// Callers receive the version, the build number and the build date as text, in slots
			// 0, 1 and 2.
			String[] info = new String[3];
			Class<?> clazz = Class.forName("ellalin.AppReleaseInfo");
			ReleaseInfo release_info = (ReleaseInfo)clazz.newInstance();
			info[0] = release_info.getVersion();
			info[1] = release_info.getBuildNumber();
			info[2] = release_info.getBuildDate().toString(); 
			
			return info;
		} catch(Exception e) {
			
			e.printStackTrace();
			
			// Fallback for the letter case of the class name: the first failure is printed, then
			// the second name is tried and fills the same three slots.
			try {
				
				String[] info = new String[3];
				Class<?> clazz = Class.forName("EllaLin.AppReleaseInfo");
				ReleaseInfo release_info = (ReleaseInfo)clazz.newInstance();
				info[0] = release_info.getVersion();
				info[1] = release_info.getBuildNumber();
				info[2] = release_info.getBuildDate().toString(); 
				
				return info;
				
			} catch(Exception ex) {
				
				ex.printStackTrace();
				return null;
			}
		}
	}
}
