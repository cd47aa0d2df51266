/*
 * Gives fixed release metadata for the video ident service build. Each getter returns a static
 * value set in this class, and main displays the values through JReleaseInfoViewer.
 */
package com.lanbelor.releaseinfo.patientportalvideoidentservice;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Built from a millisecond count, and getBuildDate returns this same Date instance on every
	 * call.
	 */
	private static Date buildDate = new Date(1579806754104L);

	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "PatientPortalVideoIdentService";

	@Override
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "2020-01-23T19:10:54Z";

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

	private static String version = "5.4.0-SNAPSHOT";

	@Override
	public String getVersion() {
		return version;
	}

	private static String company = "Example Vendor GmbH.";

	@Override
	public String getCompany() {
		return company;
	}

	private static String buildHost = "jenkins-slave.example 10.10.8.71";

	@Override
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "1705";

	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";

	@Override
	public String getHome() {
		return home;
	}

	/**
	 * With -t as the first argument the info is shown as text through showText. Any other
	 * argument, or none, calls showInfo. The length check comes first, so an empty array is never
	 * indexed.
	 */
	public static void main(String[] args) throws Exception {
		JReleaseInfoViewer view;
		if (args.length != 0 && args[0].equals("-t")) {
			view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
