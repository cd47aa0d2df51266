/*
 * Supplies fixed build metadata for the module by overriding the ReleaseInfo getters. Each getter
 * returns a static field whose value is set in source, so every instance reports the same data.
 * main passes the class to JReleaseInfoViewer to display it.
 */
package com.lanbelor.releaseinfo.fitnessdummygwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Long.parseLong turns the text into milliseconds since the epoch, as java.util.Date expects.
	 * A malformed string would fail when the class is first initialized.
	 */
	private static Date buildDate = new Date(Long.parseLong(
			"1579884241143"));
	public Date getBuildDate() {
		return AppReleaseInfo.buildDate;
	}

	private static String project = "FitnessDummyGwtModule";
	public String getProject() {
		return AppReleaseInfo.project;
	}

	private static String buildTimeStamp = "2020-01-24T16:37:41Z";
	public String getBuildTimeStamp() {
		return AppReleaseInfo.buildTimeStamp;
	}

	private static String copyright = "Example Vendor Ltd.";
	public String getCopyright() {
		return AppReleaseInfo.copyright;
	}

	private static String mail = "office@vendor.example";
	public String getMail() {
		return AppReleaseInfo.mail;
	}

	private static String version = "5.4.0-SNAPSHOT";
	public String getVersion() {
		return AppReleaseInfo.version;
	}

	private static String company = "Example Vendor Ltd.";
	public String getCompany() {
		return AppReleaseInfo.company;
	}

	private static String buildHost = "jenkins-slave 10.10.8.71";
	public String getBuildHost() {
		return AppReleaseInfo.buildHost;
	}

	private static String buildNumber = "1707";
	public String getBuildNumber() {
		return AppReleaseInfo.buildNumber;
	}

	private static String home = "http://www.vendor.example";
	public String getHome()  {
		return AppReleaseInfo.home;
	}


	// "-t" prints the release info as text, otherwise the viewer is shown
	public static void main(String[] args) throws Exception {
		// The length check runs first, so a run with no arguments goes to the viewer instead of
		// throwing ArrayIndexOutOfBoundsException.
		if ((args.length != 0) && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();        
		} else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo(); 
		}
	}
}
