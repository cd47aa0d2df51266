/*
 * Holds fixed build and release metadata in static fields, each returned by an instance getter on
 * this ReleaseInfo subclass. main passes the class itself to JReleaseInfoViewer, which then shows
 * the data as text or through showInfo.
 */
package com.lanbelor.releaseinfo.fwdtos;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * The long is milliseconds since the epoch, and this one static Date is shared by every
	 * instance.
	 */
	private static Date buildDate = new Date(1735516485917L);
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "FWDTOs";
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "2024-12-29T23:49:14Z";
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Software GmbH.";
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@examplesoftware.example";
	public String getMail() {
		return mail;
	}

	private static String version = "6.1.0";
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

	private static String buildNumber = "330";
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.examplesoftware.example";
	public String getHome() {
		return home;
	}

	public static void main(String[] args) throws Exception {
		// The length check keeps args[0] from being read on empty input. Only an exact first
		// argument "-t" chooses text output. No arguments or any other first argument falls to
		// showInfo, and later arguments are ignored.
		if (args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
