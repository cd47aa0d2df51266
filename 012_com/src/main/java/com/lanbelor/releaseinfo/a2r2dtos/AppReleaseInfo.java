/*
 * Supplies fixed release details for one project through getters on a ReleaseInfo subclass. Every
 * value sits in a static field that is set once at class load, so all instances report the same
 * data. The main method hands this class to a JReleaseInfoViewer, which shows it either as an info
 * view or as text.
 */
package com.lanbelor.releaseinfo.a2r2dtos;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
	/**
	 * Build time held as epoch milliseconds. The getter returns this one shared mutable Date, so a
	 * caller that changes it changes it for every later caller.
	 */
	private static Date buildDate = new java.util.Date(1741475717888L);
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "A2R2DTOs";
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "2025-03-08T23:06:59Z";
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Software GmbH.";
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@vendor.example";
	public String getMail() {
		return mail;
	}

	private static String version = "TRUNK-SNAPSHOT";
	public String getVersion() {
		return version;
	}

	private static String company = "Example Software GmbH.";
	public String getCompany() {
		return company;
	}

	private static String buildHost = "build-host.example 203.0.113.10";
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "7343";
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";
	public String getHome() {
		return home;
	}

	// main
	public static void main(String[] args) throws Exception {
		// Only an exact first argument of "-t" selects showText. No arguments, or any other first
		// argument such as "-T", falls through to showInfo.
		if( args.length==0 || !args[0].equals("-t") ) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
		else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}
}
