package com.lanbelor.releaseinfo.onboardinggwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * The class that contains information generated at build time.
 */
public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Milliseconds since the epoch, written at build time together with the fields below; hand
	 * edits are lost on the next build.
	 */
	private static Date buildDate = new Date(1620897230423L);

	/** {@inheritDoc} */
	@Override
	public Date getBuildDate() {

		return AppReleaseInfo.buildDate;
	}

	private static String project = "OnboardingGwtModule";

	/** {@inheritDoc} */
	@Override
	public String getProject() {

		return AppReleaseInfo.project;
	}

	/**
	 * Text form of the build moment, kept separately from buildDate, so the two must be
	 * regenerated together.
	 */
	private static String buildTimeStamp = "2021-05-13T09:10:51Z";

	/** {@inheritDoc} */
	@Override
	public String getBuildTimeStamp() {

		return AppReleaseInfo.buildTimeStamp;
	}

	private static String copyright = "Example Vendor GmbH.";

	/** {@inheritDoc} */
	@Override
	public String getCopyright() {

		return AppReleaseInfo.copyright;
	}

	private static String mail = "office@vendor.example";

	/** {@inheritDoc} */
	@Override
	public String getMail() {

		return AppReleaseInfo.mail;
	}

	private static String version = "5.4.0-SNAPSHOT";

	/** {@inheritDoc} */
	@Override
	public String getVersion() {

		return AppReleaseInfo.version;
	}

	private static String company = "Example Vendor GmbH.";

	/** {@inheritDoc} */
	@Override
	public String getCompany() {

		return AppReleaseInfo.company;
	}

	private static String buildHost = "build-host.example 203.0.113.71";

	/** {@inheritDoc} */
	@Override
	public String getBuildHost() {

		return AppReleaseInfo.buildHost;
	}

	private static String buildNumber = "968";

	/** {@inheritDoc} */
	@Override
	public String getBuildNumber() {

		return AppReleaseInfo.buildNumber;
	}

	private static String home = "http://www.vendor.example";

	/** {@inheritDoc} */
	@Override
	public String getHome() {

		return AppReleaseInfo.home;
	}

	/**
	 * Command line test of ReleaseInfo.
	 *
	 * @param args
	 *            Command line interface.
	 * @throws Exception
	 *             In case of exception.
	 */
	public static void main(String[] args) throws Exception {

		// Handle arguments
		if (args.length != 0 && args[0].equals("-t")) {

			// Show ReleaseInfo contents as simple text
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			// Runs only when the first argument is exactly "-t"; the length check keeps an empty
			// argument list from throwing.
			view.showText();
		} else {

			// Show ReleaseInfo contents using GUI.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			// No arguments, or any first argument other than "-t", opens the graphical viewer.
			view.showInfo();
		}
	}
}
