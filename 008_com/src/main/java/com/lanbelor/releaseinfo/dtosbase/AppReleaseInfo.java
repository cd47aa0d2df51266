/*
 * Supplies fixed release data for the build by overriding ReleaseInfo getters so that each returns
 * a private static field set at class load. Its main method hands the class to JReleaseInfoViewer
 * for display.
 */
package com.lanbelor.releaseinfo.dtosbase;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Held as epoch milliseconds, separately from buildTimeStamp. Nothing here checks that the two
	 * agree.
	 */
	private static Date buildDate = new Date(1622017998549L);

	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "DtosBase";

	@Override
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "2021-05-26T08:29:57Z";

	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor Ltd.";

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

	private static String company = "Example Vendor Ltd.";

	@Override
	public String getCompany() {
		return company;
	}

	private static String buildHost = "jenkins-slave 10.10.8.71";

	@Override
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "1018";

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
		// With no arguments, or any first argument other than exactly "-t", showInfo is used. Only
		// "-t" as the first argument selects showText, and any later arguments are ignored.
		if (args.length == 0 || !args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}

	}
}
