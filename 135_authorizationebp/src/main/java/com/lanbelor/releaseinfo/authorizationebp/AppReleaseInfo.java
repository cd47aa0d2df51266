/*
 * Supplies fixed build and project metadata to the ReleaseInfo base type, with each overridden
 * getter returning a static constant. A command-line entry point passes this class to
 * JReleaseInfoViewer for display.
 */
package com.lanbelor.releaseinfo.authorizationebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
    
	/**
	 * Stored as epoch milliseconds. The getter returns this one shared Date instance, so a caller
	 * that mutates it changes what every later call sees.
	 */
	private static Date buildDate = new Date(1742213187981L);
	@Override
	public Date getBuildDate() {
		return buildDate;
	}

    private static String project = "AuthorizationEBP";
	@Override
	public String getProject() {
		return project;
	}

    private static String buildTimeStamp = "2025-03-17T11:51:09Z";
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

    private static String copyright = "Example Vendor GmbH.";
	@Override
	public String getCopyright() {
		return copyright;
	}

    private static String mail = "office@vendor.example";
	@Override
	public String getMail() {
		return mail;
	}

    private static String version = "TRUNK-SNAPSHOT";
	@Override
	public String getVersion() {
		return version;
	}

    private static String company = "Example Vendor GmbH.";
	@Override
	public String getCompany() {
		return company;
	}

    private static String buildHost = "build-host.example 203.0.113.187";
	@Override
	public String getBuildHost() {
		return buildHost;
	}

    private static String buildNumber = "3128";
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

    private static String home = "http://www.vendor.example";
	@Override
	public String getHome() {
		return home;
	}

	public static void main(String[] args) throws Exception {
		// The length check comes first, so an empty args array never reaches args[0]. Only an
		// exact first argument "-t" selects showText; anything else falls through to showInfo.
		if (args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
