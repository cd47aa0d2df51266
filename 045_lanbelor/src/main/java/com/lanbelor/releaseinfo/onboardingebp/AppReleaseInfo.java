/*
 * Supplies fixed build and project metadata by overriding each getter of ReleaseInfo to return a
 * static constant. The constants are set once when the class loads, so every instance returns the
 * same values. A command-line entry point passes this class, not an instance, to
 * JReleaseInfoViewer and then shows the metadata either as info or as text.
 */
package com.lanbelor.releaseinfo.onboardingebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	//Build Date 2021-05-17
	private static Date buildDate  = new Date(1621238923030L);
	
	@Override
	public Date getBuildDate() {
		return buildDate;
	}
	//Project OnboardingEBP
	private static String project  = "OnboardingEBP";
	
	@Override
	public String getProject() {
		return project;
	}
	//Build Time Stamp 2021-05-17T08:05:03Z
	private static String buildTimeStamp  = "2021-05-17T08:05:03Z";
	
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}
	//Copyright
	private static String copyright  = "Example Vendor GmbH.";
	
	@Override
	public String getCopyright() {
		return copyright;
	}
	//Mail
	private static String mail  = "office@vendor.example";
	
	@Override
	public String getMail() {
		return mail;
	}
	//Version 5.4.0-SNAPSHOT
	private static String version  = "5.4.0-SNAPSHOT";
	
	@Override
	public String getVersion() {
		return version;
	}
	//Company
	private static String company  = "Example Vendor GmbH.";
	
	@Override
	public String getCompany() {
		return company;
	}
	//Build Host jenkins-slave 10.10.8.71
	private static String buildHost  = "jenkins-slave 10.10.8.71";
	
	@Override
	public String getBuildHost() {
		return buildHost;
	}
	//Build Number 970
	private static String buildNumber  = "970";
	
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}
	//Home
	private static String home  = "http://www.vendor.example";
	
	@Override
	public String getHome() {
		return home;
	}


public static void main ( String args[] ) throws Exception {		
	// A missing first argument, or any first argument other than exactly "-t", leads to showInfo.
	// Only "-t" leads to showText: for example, {"-t"} gives showText and {"-T"} gives showInfo.
	if ( args.length == 0 || !args[0].equals( "-t" ) ) {
		JReleaseInfoViewer view = new JReleaseInfoViewer ( AppReleaseInfo.class );			
		view.showInfo();			
	} else {
		JReleaseInfoViewer view = new JReleaseInfoViewer ( AppReleaseInfo.class );			
		view.showText();			
	}
}
}
