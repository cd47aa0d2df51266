package com.lanbelor.releaseinfo.documentdetailgwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
   This class provides information about the last build of the module
   DocumentDetailGwtModule. The getter methods return values
   set during build time.
*/
public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Milliseconds since the epoch, set at build time. The values are static, so every instance
	 * reports the same build. Every call returns the same Date object, so changing it changes what
	 * all callers see.
	 */
	private static Date buildDate = new Date(1621238889800l);

	/**
	 * Returns the date of last build.
	 */
	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "DocumentDetailGwtModule";

	/**
	 * Returns the name of the project.
	 */
	@Override
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "2021-05-17T08:05:03Z";

	/**
	 * Returns the timestamp of last build.
	 */
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor GmbH.";

	/**
	 * Returns copyright information.
	 */
	@Override
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@vendor.example";

	/**
	 * Returns the mail address.
	 */
	@Override
	public String getMail() {
		return mail;
	}

	private static String version = "5.4.0-SNAPSHOT";

	/**
	 * Returns the version of the product.
	 */
	@Override
	public String getVersion() {
		return version;
	}

	private static String company = "Example Vendor GmbH.";

	/**
	 * Returns the company which produced the product.
	 */
	@Override
	public String getCompany() {
		return company;
	}

	private static String buildHost = "jenkins-slave 203.0.113.71";

	/**
	 * Returns the host where the latest build is compiled.
	 */
	@Override
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "970";

	/**
	 * Returns the build number of the latest build.
	 */
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";

	/**
	 * Returns the home location of the company.
	 */
	@Override
	public String getHome() {
		return home;
	}

	/**
	 * Main function to view the build info independent from the application.
	 */
	public static void main(String args[]) throws Exception {
		// Checking the length first keeps a call without arguments from reading past the array.
		// Only "-t" gives the text view. Anything else, or nothing, uses showInfo.
		if (args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
