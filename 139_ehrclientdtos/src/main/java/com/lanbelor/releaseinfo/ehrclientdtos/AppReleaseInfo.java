/*
 * Supplies fixed build metadata for the EhrClientDTOs project by overriding ReleaseInfo getters so
 * each returns a private static constant, and offers a main method that hands this class to
 * JReleaseInfoViewer for display.
 */
package com.lanbelor.releaseinfo.ehrclientdtos;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
	
	/**
	 * Held as milliseconds since the epoch, as the Date(long) constructor expects; nothing in code
	 * ties it to the separate build time stamp string below.
	 */
	private static Date buildDate = new Date(1763251507150L);

	@Override
	public Date getBuildDate() {
		return buildDate;
	}	
	
	private static String project = "EhrClientDTOs";

	@Override
	public String getProject() {
		return project;
	}		
	
	private static String buildTimeStamp = "2025-11-15T23:50:01Z";

	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}		
	
	private static String copyright = "Example Software GmbH.";

	@Override
	public String getCopyright() {
		return copyright;
	}		
	
	private static String mail = "office@example-software.example";

	@Override
	public String getMail() {
		return mail;
	}		
	
	private static String version = "6.1.0";

	@Override
	public String getVersion() {
		return version;
	}		
	
	private static String company = "Example Software GmbH.";

	@Override
	public String getCompany() {
		return company;
	}		
	
	private static String buildHost = "build-01.example 203.0.113.58";

	@Override
	public String getBuildHost() {
		return buildHost;
	}		
	
	private static String buildNumber = "652";

	@Override
	public String getBuildNumber() {
		return buildNumber;
	}		
	
	private static String home = "http://www.example-software.example";

	@Override
	public String getHome() {
		return home;
	}		
	
	/**
	 * With no arguments, or a first argument other than exactly -t (case-sensitive), showInfo is
	 * called; only a first argument of -t selects showText, and any further arguments are ignored.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length == 0 || !args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}
}
