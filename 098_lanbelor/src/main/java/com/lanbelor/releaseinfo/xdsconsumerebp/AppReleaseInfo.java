/*
 * Holds one project's build metadata as fixed constants, each returned unchanged by its getter,
 * and gives a command-line entry point that passes this class to JReleaseInfoViewer for display.
 * No state changes, so the getters can be called in any order.
 */
package com.lanbelor.releaseinfo.xdsconsumerebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

public class AppReleaseInfo extends ReleaseInfo {
	
	/**
	 * Per java.util.Date(long), the literal counts milliseconds since the epoch. Every call to
	 * getBuildDate returns this same Date object.
	 */
	private final static java.util.Date buildDate = new java.util.Date(1742213465690L);
	
	public java.util.Date getBuildDate() {
		return buildDate;
	}
	
	private final static String project = "XdsConsumerEBP";
	
	public String getProject() {
		return project;
	}
	
	/**
	 * This string is stored separately and is not derived from buildDate.
	 */
	private final static String buildTimeStamp = "2025-03-17T11:51:09Z";
	
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}
	
	private final static String copyright = "Example Vendor GmbH.";
	
	public String getCopyright() {
		return copyright;
	}
	
	private final static String mail = "office@vendor.example";
	
	public String getMail() {
		return mail;
	}
	
	private final static String version = "TRUNK-SNAPSHOT";
	
	public String getVersion() {
		return version;
	}
	
	private final static String company = "Example Vendor GmbH.";
	
	public String getCompany() {
		return company;
	}
	
	private final static String buildHost = "build-host.example 203.0.113.10";
	
	public String getBuildHost() {
		return buildHost;
	}
	
	private final static String buildNumber = "3128";
	
	public String getBuildNumber() {
		return buildNumber;
	}
	
	private final static String home = "http://www.vendor.example";
	
	public String getHome() {
		return home;
	}
	
	public static void main(String[] args) throws Exception {
		// The length check runs first, so an empty array never reaches args[0]. Any other first
		// argument, even "-T", opens the info view. Only an exact "-t" prints text, and later
		// arguments are ignored.
		if ((args.length == 0) || !(args[0].equals("-t"))) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText(); 
		}
	}
}
