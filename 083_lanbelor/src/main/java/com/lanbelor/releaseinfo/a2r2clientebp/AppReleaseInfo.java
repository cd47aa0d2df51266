/*
 * Supplies fixed build and release details for one project through getters over static fields,
 * plus an entry point that passes this class to a JReleaseInfoViewer. Each getter returns its
 * field unchanged, so every instance reports the same values.
 */
package com.lanbelor.releaseinfo.a2r2clientebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
	/**
	 * Milliseconds since the epoch. Every getter call returns this one shared Date, so changing
	 * the returned object changes what later callers see.
	 */
	private static Date buildDate = new Date (1580376391200L);
	public Date getBuildDate () {
		return buildDate;
	}

	private static String project = "A2R2ClientEBP";
	public String getProject () {
		return project;
	}

	private static String buildTimeStamp = "2020-01-30T09:06:56Z";
	public String getBuildTimeStamp () {
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor GmbH.";
	public String getCopyright () {
		return copyright;
	}

	private static String mail = "office@vendor.example";
	public String getMail () {
		return mail;
	}

	private static String version = "5.4.0-SNAPSHOT";
	public String getVersion () {
		return version;
	}

	private static String company = "Example Vendor GmbH.";
	public String getCompany () {
		return company;
	}

	private static String buildHost = "jenkins-slave 203.0.113.71";
	public String getBuildHost () {
		return buildHost;
	}

	/**
	 * Held as text, so comparisons on it are by string, not by number.
	 */
	private static String buildNumber = "1716";
	public String getBuildNumber () {
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";
	public String getHome () {
		return home;
	}


	/** With "-t" the release info is shown as text, otherwise in the info viewer. */
	public static void main (String[] args) throws Exception {
		// Only an exact "-t" as first argument selects text; an empty array goes to the viewer,
		// and extra arguments are ignored.
		if ((args.length == 0) || (!args[0].equals ("-t")))
		{
			// The viewer receives the class object, not an instance.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
		else
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}
}
