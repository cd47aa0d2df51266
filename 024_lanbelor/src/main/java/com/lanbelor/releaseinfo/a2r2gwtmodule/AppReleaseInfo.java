/*
 * Supplies fixed build metadata through instance getters. When run as a program, it hands its own
 * class to JReleaseInfoViewer for display.
 */
package com.lanbelor.releaseinfo.a2r2gwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
	/**
	 * Every value lives in a static field, so all instances report identical data, and each getter
	 * returns its field unchanged.
	 */
	private static Date buildDate = new Date(1580380637548L);
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "A2R2GwtModule";
	public String getProject() {
		return project;
	}
	private static String buildTimeStamp = "2020-01-30T10:36:33Z";
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor GmbH.";
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@vendor.example";
	public String getMail() {
		return mail;
	}

	private static String version = "5.4.0-SNAPSHOT";
	public String getVersion() {
		return version;
	}

	private static String company = "Example Vendor GmbH.";
	public String getCompany() {
		return company;
	}

	private static String buildHost = "buildhost.example 203.0.113.71";
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "1717";
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";
	public String getHome() {
		return home;
	}

	/**
	 * No arguments, or a first argument other than exactly "-t", calls showInfo. Only "-t" in
	 * first position selects showText, and any later arguments are ignored.
	 */
	public static void main(String[] args) throws Exception{
		if (args.length == 0 || !args[0].equals("-t") ) {
        JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
        view.showInfo();
	    }
	    else {
				JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
				view.showText();
			}
    }
}
