/*
 * Supplies fixed build and release metadata by overriding each ReleaseInfo getter to return a
 * private static field, and offers a command-line entry point that passes this class to
 * JReleaseInfoViewer for display.
 */
package com.lanbelor.releaseinfo.licensinggwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Set once from an epoch-millisecond count; the getter hands out this same Date instance
	 * rather than a new one.
	 */
	static private Date buildDate = new Date(1742213109772L);
	@Override
	public Date getBuildDate() {
		return AppReleaseInfo.buildDate;
	}
	
	static private String project = "LicensingGwtModule";
	@Override
	public String getProject() {
		return AppReleaseInfo.project;
	}

	private static String buildTimeStamp = "2025-03-17T11:51:09Z";	//yyyy-MM-ddTHH:mm:ss+o
	@Override
	public String getBuildTimeStamp() {
		return AppReleaseInfo.buildTimeStamp;
	}
	
	static private String copyright = "Example Corp.";

	@Override
	public String getCopyright() {
		return AppReleaseInfo.copyright;
	}
	
	static private String mail = "office@mail.example";	
	@Override
	public String getMail() {
		return AppReleaseInfo.mail;
	}
	
	static private String version = "TRUNK-SNAPSHOT";
	@Override
	public String getVersion() {
		return AppReleaseInfo.version;
	}

	static private String company = "Example Corp.";
	@Override
	public String getCompany() {
		return AppReleaseInfo.company;
	}
		
	
	static private String buildHost = "build01.example 203.0.113.10";
	@Override
	public String getBuildHost() {
		return AppReleaseInfo.buildHost;
	}
	
	static private String buildNumber = "3128";
	@Override
	public String getBuildNumber() {
		return AppReleaseInfo.buildNumber;
	}
		
	
	static private String home = "http://www.vendor.example";
	@Override
	public String getHome() {
		return AppReleaseInfo.home;
	}	
	
	public static void main(String[] args) throws Exception {
	
		// The length check runs first, so args[0] is only read when an argument exists; "-t"
		// selects the text output, while no arguments or any other first argument fall through to
		// showInfo.
		if(  args.length != 0	&& args[0].equals( "-t" ) ){
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
		else{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();	
		}
		
	}
}
