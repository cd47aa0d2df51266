/*
 * Supplies fixed release values to the ReleaseInfo base type: each overridden getter returns a
 * private static field set at class load. main hands the class to JReleaseInfoViewer, which shows
 * the values in its info view or as plain text.
 */
package com.lanbelor.releaseinfo.cdaebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * <p>
 * Build and release information for the CdaEBP project.
 * </p>
 */
public class AppReleaseInfo extends ReleaseInfo
{
	/**
	 * The Date is built from a count of milliseconds since the epoch.
	 */
	private static Date buildDate = new Date(1742213520804l);

	@Override
	public Date getBuildDate()
	{
		return buildDate;
	}

	private static String project = "CdaEBP";

	@Override
	public String getProject()
	{
		return project;
	}

	/**
	 * This string is kept apart from buildDate, and nothing in this class keeps the two in step.
	 */
	private static String buildTimeStamp = "2025-03-17T11:51:09Z";

	@Override
	public String getBuildTimeStamp()
	{
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor Inc.";

	@Override
	public String getCopyright()
	{
		return copyright;
	}

	private static String mail = "office@vendor.example";

	@Override
	public String getMail()
	{
		return mail;
	}

	private static String version = "TRUNK-SNAPSHOT";

	@Override
	public String getVersion()
	{
		return version;
	}

	private static String company = "Example Vendor Inc.";

	@Override
	public String getCompany()
	{
		return company;
	}

	private static String buildHost = "build-host.example 203.0.113.10";

	@Override
	public String getBuildHost()
	{
		return buildHost;
	}

	private static String buildNumber = "3128";

	@Override
	public String getBuildNumber()
	{
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";

	@Override
	public String getHome()
	{
		return home;
	}

	/**
	 * Allocate instance
	 */
	public AppReleaseInfo()
	{
		super();
	}

	/**
	 * Shows the release info; as plain text when called with -t.
	 */
	public static void main(String[] args) throws Exception
	{
		// Only an exact "-t" as the first argument selects text output; no arguments, or any other
		// first argument, opens the info view, and further arguments are ignored.
		if (args.length == 0 || !args[0].equals("-t")) {
			// The viewer is given the class, not an instance.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}
}
