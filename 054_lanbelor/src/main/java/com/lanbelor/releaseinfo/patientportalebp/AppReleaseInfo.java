/*
 * Supplies this build's release metadata by overriding ReleaseInfo getters, each returning a
 * static constant declared just above it. The main method passes this class to JReleaseInfoViewer,
 * which shows the information either in its viewer or as text.
 */
package com.lanbelor.releaseinfo.patientportalebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Release information of this build.
 */

public class AppReleaseInfo extends ReleaseInfo {
	
	/**
	 * Milliseconds since the epoch; the timestamp string below is a separate constant, so nothing
	 * here keeps the two in agreement.
	 */
	private static Date buildDate = new Date(1580376305577L);
	@Override
	public Date getBuildDate() { return buildDate; }
	
	private static String project = "PatientPortalEBP";
	@Override
	public String getProject() { return project; }
	
	private static String buildTimeStamp = "2020-01-30T09:06:56Z";
	@Override
	public String getBuildTimeStamp() { return buildTimeStamp; }
	
	private static String copyright = "Example Vendor Ltd.";
	@Override
	public String getCopyright() { return copyright; }
	
	private static String mail = "office@vendor.example";
	@Override
	public String getMail() { return mail; }
	
	private static String version = "5.4.0-SNAPSHOT";
	@Override
	public String getVersion() { return version; }
	
	private static String company = "Example Vendor Ltd.";
	@Override
	public String getCompany() { return company; }
	
	private static String buildHost = "buildhost.example 203.0.113.71";
	@Override
	public String getBuildHost() { return buildHost; }
	
	private static String buildNumber = "1716";
	@Override
	public String getBuildNumber() { return buildNumber; }
	
	private static String home = "http://www.vendor.example";
	@Override
	public String getHome() { return home; }
	
	/**
	 * Only the first argument is checked, with exact, case-sensitive equals, so "-T" or "-text"
	 * still open the viewer, and any arguments after the first are ignored.
	 */
	public static void main(String[] args) throws Exception {

		// "-t" shows the release info as text, otherwise the viewer is shown
		if (args.length == 0 || !args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}
}
