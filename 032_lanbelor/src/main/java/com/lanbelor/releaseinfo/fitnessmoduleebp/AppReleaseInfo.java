/*
 * Supplies fixed build metadata by overriding each ReleaseInfo getter to return a static constant
 * held in this class. A main method passes this class to JReleaseInfoViewer, which displays the
 * values either as info or as text.
 */
package com.lanbelor.releaseinfo.fitnessmoduleebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * BuildInfo
 */
public class AppReleaseInfo extends ReleaseInfo {
	/**
	 * @see ReleaseInfo#getBuildDate
	 */
	private static Date buildDate = new Date(1620781700493L);

	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	/**
	 * @see ReleaseInfo#getProject
	 */
	private static String project = "FitnessModuleEBP";

	@Override
	public String getProject() {
		return project;
	}

	/**
	 * @see ReleaseInfo#getBuildTimeStamp
	 */
	private static String buildTimeStamp = "2021-05-12T00:58:18Z";

	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	/**
	 * @see ReleaseInfo#getCopyright
	 */
	private static String copyright = "Example Vendor GmbH.";

	@Override
	public String getCopyright() {
		return copyright;
	}

	/**
	 * @see ReleaseInfo#getMail
	 */
	private static String mail = "office@example-vendor.example";

	@Override
	public String getMail() {
		return mail;
	}

	/**
	 * @see ReleaseInfo#getVersion
	 */
	private static String version = "5.4.0-SNAPSHOT";

	@Override
	public String getVersion() {
		return version;
	}

	/**
	 * @see ReleaseInfo#getCompany
	 */
	private static String company = "Example Vendor GmbH.";

	@Override
	public String getCompany() {
		return company;
	}

	/**
	 * @see ReleaseInfo#getBuildHost
	 */
	private static String buildHost = "jenkins-slave 10.10.8.71";

	@Override
	public String getBuildHost() {
		return buildHost;
	}

	/**
	 * @see ReleaseInfo#getBuildNumber
	 */
	private static String buildNumber = "2268";

	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

	/**
	 * @see ReleaseInfo#getHome
	 */
	private static String home = "http://www.example-vendor.example";

	@Override
	public String getHome() {
		return home;
	}

	public static void main(String[] args) throws Exception {
		// The || short-circuits on an empty array, so args[0] is never read there. Only an exact,
		// case-sensitive "-t" as the first argument selects text output. For example, "-T" or no
		// arguments still shows info.
		if (args.length == 0 || !args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		} else {
			// Same viewer setup as the other branch; only the output call differs.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}
}
