/*
 * Supplies fixed build metadata to the release-info framework by overriding each ReleaseInfo
 * getter to return a private static value that is set once when the class loads. Its main method
 * passes this class to JReleaseInfoViewer, which then displays the values.
 */
package com.lanbelor.releaseinfo.covidstayfreecommon;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Built from a fixed millisecond count; getBuildDate hands out this one shared Date, so a
	 * caller that changes it changes it for every later call.
	 */
	private static Date buildDate = new Date(1763033969802L);
	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "CovidStayFreeCommon";
	@Override
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "2025-11-13T11:21:50Z";
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Sample Apps Ltd.";
	@Override
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@sampleapps.example";
	@Override
	public String getMail() {
		return mail;
	}

	private static String version = "6.1.0";
	@Override
	public String getVersion() {
		return version;
	}

	private static String company = "Sample Apps Ltd.";
	@Override
	public String getCompany() {
		return company;
	}

	private static String buildHost = "build-host.example 203.0.113.58";
	@Override
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "1209";
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.sampleapps.example";
	@Override
	public String getHome() {
		return home;
	}

	public static void main(String[] args) throws Exception {
		// Any arguments whose first item is not exactly -t, including none, lead to showInfo; only
		// a leading -t selects showText, and later arguments are ignored.
		if (args.length == 0 || !args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}
}
