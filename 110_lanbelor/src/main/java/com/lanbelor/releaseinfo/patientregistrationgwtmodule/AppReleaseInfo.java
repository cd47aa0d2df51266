/*
 * Supplies fixed release metadata for one project to a release-info base class, with each
 * overridden getter returning a private static field. A command-line entry point passes this class
 * to a viewer, and the first argument chooses between two kinds of output.
 */
package com.lanbelor.releaseinfo.patientregistrationgwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * The value is in epoch milliseconds. Each call returns the same shared, mutable Date, so a
	 * caller that changes it changes what later calls see.
	 */
	private static Date buildDate = new Date(1728950695744L);
	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "PatientRegistrationGwtModule";
	@Override
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "2024-10-14T22:55:08Z";
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Acme Software GmbH.";
	@Override
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@acme-software.example";
	@Override
	public String getMail() {
		return mail;
	}

	private static String version = "6.1.0";
	@Override
	public String getVersion() {
		return version;
	}

	private static String company = "Acme Software GmbH.";
	@Override
	public String getCompany() {
		return company;
	}

	private static String buildHost = "build-host.example 203.0.113.10";
	@Override
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "255";
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.acme-software.example";
	@Override
	public String getHome() {
		return home;
	}

	public static void main(String[] args) throws Exception {
		// Only an exact first argument of "-t" selects showText. No arguments, or any other first
		// argument such as "-T", opens showInfo, and any later arguments are ignored.
		if (args.length == 0 || !args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
    }

  }

}
