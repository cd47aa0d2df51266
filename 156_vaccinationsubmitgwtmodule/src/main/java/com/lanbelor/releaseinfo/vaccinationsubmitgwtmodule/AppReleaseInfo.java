/*
 * Supplies fixed release metadata for this module by overriding the ReleaseInfo getters, each of
 * which returns a private static field set when the class loads. The main method hands this class
 * to JReleaseInfoViewer, which shows the data either in a Swing window or as plain text.
 */
package com.lanbelor.releaseinfo.vaccinationsubmitgwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Build date.
	 */
	private static Date buildDate = new Date(1735602752036L);

	/**
	 * Each getter returns its static field directly, so every instance reports the same values,
	 * and no shown code ever changes them.
	 */
	@Override
	public Date getBuildDate() {
		return AppReleaseInfo.buildDate;
	}

	/**
	 * Project name.
	 */
	private static String project = "VaccinationSubmitGwtModule";

	@Override
	public String getProject() {
		return AppReleaseInfo.project;
	}

	/**
	 * Build time stamp.
	 */
	private static String buildTimeStamp = "2024-12-30T23:49:13Z";

	/**
	 * This string is kept separately from buildDate, and no code here checks that the two agree.
	 */
	@Override
	public String getBuildTimeStamp() {
		return AppReleaseInfo.buildTimeStamp;
	}

	/**
	 * Copyright.
	 */
	private static String copyright = "Examplesoft GmbH.";

	@Override
	public String getCopyright() {
		return AppReleaseInfo.copyright;
	}

	/**
	 * Mail address.
	 */
	private static String mail = "office@examplesoft.example";

	@Override
	public String getMail() {
		return AppReleaseInfo.mail;
	}

	/**
	 * Version number.
	 */
	private static String version = "6.1.0";

	@Override
	public String getVersion() {
		return AppReleaseInfo.version;
	}
	
	/**
	 * Company name.
	 */
	private static String company = "Examplesoft GmbH.";
	
	@Override
	public String getCompany() {
		return AppReleaseInfo.company;
	}
	
	/**
	 * Build host.
	 */
	private static String buildHost = "buildhost.example 203.0.113.187";
	@Override
	public String getBuildHost() {
		return AppReleaseInfo.buildHost;
	}

	/**
	 * Build number.
	 */
	private static String buildNumber = "331";

	@Override
	public String getBuildNumber() {
		return AppReleaseInfo.buildNumber;
	}

	/**
	 * Home url.
	 */
	private static String home = "http://www.examplesoft.example";

	@Override
	public String getHome() {
		return AppReleaseInfo.home;
	}

	/**
	 * @param args
	 * 		-t: displays simple text (else : full frame).
	 */
	public static void main(String[] args) throws Exception {

		// The left check runs first, so an empty array never reads args[0]. With no arguments, or
		// with "-x", the window opens; only an exact "-t" takes the text path, and any later
		// arguments are ignored.
		if ((args.length==0) || (!args[0].equals("-t"))) {
			// Swing component.
			// Create a viewer for the current AppReleaseInfo.java.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			// Display.
			view.showInfo();
			// exit.
			return;
		}
		
		// Text output.
		JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
		// The viewer is given the class object rather than an instance, just as in the window
		// branch.
		view.showText();
	}
}
