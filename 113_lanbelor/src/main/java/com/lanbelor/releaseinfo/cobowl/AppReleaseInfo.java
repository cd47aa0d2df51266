/*
 * Holds fixed release metadata for one build in static fields and returns each one through a
 * ReleaseInfo getter override. The main method passes this class to JReleaseInfoViewer and chooses
 * between its showInfo and showText output based on the first command-line argument.
 */
package com.lanbelor.releaseinfo.cobowl;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * The value is milliseconds since the epoch, as the Date(long) constructor expects.
	 */
	private static Date buildDate = new Date(1748735465385L);

	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "COBOWL";

	@Override
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "2025-05-31T22:49:19Z";

	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Company GmbH.";

	@Override
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@company.example";

	@Override
	public String getMail() {
		return mail;
	}

	private static String version = "6.1.0";

	@Override
	public String getVersion() {
		return version;
	}

	private static String company = "Example Company GmbH.";

	@Override
	public String getCompany() {
		return company;
	}

	private static String buildHost = "build-host.example 203.0.113.57";

	@Override
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "484";

	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.company.example";

	@Override
	public String getHome() {
		return home;
	}


	public static void main(final String[] args) throws Exception {
		// Only an exact, case-sensitive "-t" as the first argument selects showText. No arguments,
		// or anything else such as "-T", takes the showInfo branch, and any later arguments are
		// ignored.
		if (args.length==0 || !args[0].equals("-t")) {			
			final JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		} else {
			final JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}
}
