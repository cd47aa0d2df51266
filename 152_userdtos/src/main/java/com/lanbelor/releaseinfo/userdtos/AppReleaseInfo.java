/*
 * Supplies fixed release metadata for the UserDTOs build by overriding each ReleaseInfo getter to
 * return a hard-coded static value. The main method passes this class to JReleaseInfoViewer, which
 * then displays the info or prints it as text, depending on the first argument.
 */
package com.lanbelor.releaseinfo.userdtos;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Every getter reads a static field, so all instances report the same values.
 */
public class AppReleaseInfo extends ReleaseInfo {

	private static java.util.Date buildDate = new java.util.Date(1735516516774l); 
	@Override
	public Date getBuildDate() { return buildDate; }
	
	private static String project = "UserDTOs"; 
	@Override
	public String getProject() { return project; }
	
	private static String buildTimeStamp = "2024-12-29T23:49:14Z"; 
	@Override
	public String getBuildTimeStamp() { return buildTimeStamp; }
	
	private static String copyright = "Example Corp."; 
	@Override
	public String getCopyright() { return copyright; }
	
	private static String mail = "office@example.example"; 
	@Override
	public String getMail() { return mail; }
	
	private static String version = "6.1.0"; 
	@Override
	public String getVersion() { return version; }
	
	private static String company = "Example Corp."; 
	@Override
	public String getCompany() { return company; }
	
	private static String buildHost = "build-host.example 203.0.113.10"; 
	@Override
	public String getBuildHost() { return buildHost; }
	
	private static String buildNumber = "330"; 
	@Override
	public String getBuildNumber() { return buildNumber; }
	
	private static String home = "http://www.example.example"; 
	@Override
	public String getHome() { return home; }
	
    /**
     * Shows the release info; with "-t" as first argument it is shown as text.
     */
    public static void main(String args[]) throws Exception {
    	
    	// The length check short-circuits before args[0] is read, so an empty array is handled.
    	// Any first argument other than exactly "-t", for example "-x", takes the showInfo path.
    	if(args.length==0 || !args[0].equals("-t")) {

			// The viewer receives the class object itself, not an instance.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
			
		} else {

			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
			
		}
	}	

}
