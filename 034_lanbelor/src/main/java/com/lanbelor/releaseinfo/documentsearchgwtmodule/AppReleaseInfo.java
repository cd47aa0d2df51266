/*
 * Supplies fixed release metadata for one build, with each getter shown here overriding
 * ReleaseInfo to return a private static constant. The main entry point hands this class to
 * JReleaseInfoViewer, which presents those values either as text or as an about dialog.
 */
package com.lanbelor.releaseinfo.documentsearchgwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Built once from a fixed millisecond count, so every call to getBuildDate returns this same
	 * Date object.
	 */
	private static Date buildDate = new Date(1735602676656L);

	@Override
	public Date getBuildDate() {

		return buildDate;
	}

	private static String project = "DocumentSearchGwtModule";

	@Override
	public String getProject() {

		return project;
	}

	/**
	 * Held as its own literal, separate from buildDate, so changing one does not update the other.
	 */
	private static String buildTimeStamp = "2024-12-30T23:49:13Z";

	@Override
	public String getBuildTimeStamp() {

		return buildTimeStamp;
	}

	private static String copyright = "Example Software Company.";

	@Override
	public String getCopyright() {

		return copyright;
	}

	private static String mail = "office@example-company.example";

	@Override
	public String getMail() {

		return mail;
	}

	private static String version = "6.1.0";

	@Override
	public String getVersion() {

		return version;
	}

	private static String company = "Example Software Company.";

	@Override
	public String getCompany() {

		return company;
	}

	private static String buildHost = "build-host.example 203.0.113.10";

	@Override
	public String getBuildHost() {

		return buildHost;
	}

	private static String buildNumber = "331";

	@Override
	public String getBuildNumber() {

		return buildNumber;
	}

	private static String home = "http://www.example-company.example";

	@Override
	public String getHome() {

		return home;
	}

	/*
	  Usage:
	  With "-t" the release info is shown as text, otherwise as an about dialog.
 	*/
	public static void main(String[] args) throws Exception {
		// The length check comes first so args[0] is never read from an empty array; only an exact
		// "-t" as the first argument selects text output.
		if (args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			// With no arguments or any other first argument, the dialog is shown.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
