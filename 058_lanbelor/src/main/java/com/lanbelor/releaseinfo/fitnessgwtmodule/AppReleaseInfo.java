/*
 * Supplies fixed release metadata for the fitness module by overriding each ReleaseInfo getter to
 * return a private static field set when the class loads. The main method passes this class to
 * JReleaseInfoViewer and calls showText or showInfo depending on its first argument.
 */
package com.lanbelor.releaseinfo.fitnessgwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
	// Build date
	private static Date buildDate = new Date(1620782051958L);

	/**
	 * Every getter returns a static field, so all instances report the same values and nothing in
	 * this class changes them after loading.
	 */
	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	// Project name
	private static String project = "FitnessGwtModule";

	@Override
	public String getProject() {
		return project;
	}

	// Build time stamp
	private static String buildTimeStamp = "2021-05-12T00:58:18Z";

	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	// Copy right
	private static String copyright = "Example Vendor GmbH.";

	@Override
	public String getCopyright() {
		return copyright;
	}

	// E-mail
	private static String mail = "office@vendor.example";

	@Override
	public String getMail() {
		return mail;
	}

	// Version
	private static String version = "5.4.0-SNAPSHOT";

	@Override
	public String getVersion() {
		return version;
	}

	// Company
	private static String company = "Example Vendor GmbH.";

	@Override
	public String getCompany() {
		return company;
	}

	// Build host
	private static String buildHost = "jenkins-slave 10.10.8.71";

	@Override
	public String getBuildHost() {
		return buildHost;
	}

	// Build number
	private static String buildNumber = "2268";

	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

	// Home page
	private static String home = "http://www.vendor.example";

	@Override
	public String getHome() {
		return home;
	}

	// Test main
	public static void main(String[] args) throws Exception {
		// Checking length first keeps args[0] from throwing when no arguments are given; only the
		// first argument is read, so "-t extra" still shows text while "-x" or no argument goes to
		// showInfo.
		if (args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
		else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo(); 
		}
	}
}
