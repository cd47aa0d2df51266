/*
 * Supplies fixed build metadata of the XdsSourceEBP project to the ReleaseInfo base class through
 * overridden getters over static fields. Its main method displays that metadata with
 * JReleaseInfoViewer, either as text or through showInfo.
 */
package com.lanbelor.releaseinfo.xdssourceebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 *	The Class AppReleaseInfo - release information of the XdsSourceEBP project
 */
public class AppReleaseInfo extends ReleaseInfo {
	/**
	 * Stored as epoch milliseconds in one shared static Date; getBuildDate returns that same
	 * instance to every caller.
	 */
	private static Date buildDate = new Date(1742213556408L);
	@Override public Date getBuildDate(){ return buildDate; }
	/**
	 * Each getter returns its static field unchanged, so every instance reports identical values.
	 */
	private static String project = "XdsSourceEBP";
	@Override public String getProject() { return project; }
	private static String buildTimeStamp = "2025-03-17T11:51:09Z";
	@Override public String getBuildTimeStamp() { return buildTimeStamp; }
	private static String copyright = "Sample Vendor GmbH.";
	@Override public String getCopyright() { return copyright; }
	private static String mail = "office@vendor.example";
	@Override public String getMail() { return mail; }
	private static String version = "TRUNK-SNAPSHOT";
	@Override public String getVersion() { return version; }
	private static String company = "Sample Vendor GmbH.";
	@Override public String getCompany() { return company; }
	private static String buildHost = "build-host.example 203.0.113.10";
	@Override public String getBuildHost() { return buildHost; }
	private static String buildNumber = "3128";
	@Override public String getBuildNumber() { return buildNumber; }
	private static String home = "http://www.vendor.example";
	@Override public String getHome() { return home; }
	/**
	 * The main method; "-t" shows the info as text.
	 *
	 * @param args the arguments
	 * @throws Exception the exception
	 */
	public static void main(String[] args) throws Exception {
		// The length check comes first, so a call with no arguments does not index out of bounds.
		// Only "-t" as the first argument selects text output; any other first argument, or none,
		// falls through to showInfo.
		if(args.length!=0 && args[0].equals("-t")){
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}else{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
