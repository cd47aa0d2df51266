/*
 * Supplies fixed build metadata for the patient-merge module. Each ReleaseInfo getter returns a
 * static field. main shows this metadata with JReleaseInfoViewer, either in the viewer's info
 * display or as text.
 */
package com.lanbelor.releaseinfo.patientmergegwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo
extends ReleaseInfo
{
	/**
	 * Has no initializer; the static block at the end of the class assigns it when the class
	 * loads.
	 */
	private static Date buildDate;

	@Override public Date getBuildDate()
	{
		return buildDate;
	}

	private static String project = "PatientMergeGwtModule";

	@Override public String getProject()
	{
		return project;
	}

	private static String buildTimeStamp = "2024-12-30T23:49:13Z";

	@Override public String getBuildTimeStamp()
	{
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor GmbH.";

	@Override public String getCopyright()
	{
		return copyright;
	}

	private static String mail = "office@vendor.example";

	@Override public String getMail()
	{
		return mail;
	}

	private static String version = "6.1.0";

	@Override public String getVersion()
	{
		return version;
	}

	private static String company = "Example Vendor GmbH.";

	@Override public String getCompany()
	{
		return company;
	}

	private static String buildHost = "build-host.example 203.0.113.10";

	@Override public String getBuildHost()
	{
		return buildHost;
	}

	private static String buildNumber = "331";

	@Override public String getBuildNumber()
	{
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";

	@Override public String getHome()
	{
		return home;
	}

	public
	static
	void
	main
	(
		String[] args
	)
	throws
		Exception
	{
		// Only "-t" as the first argument selects text output. No arguments or any other first
		// argument opens showInfo; for example, {"-x"} opens showInfo.
		if(args.length == 0 || !args[0].equals("-t"))
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
		else
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}

	static
	{
		// Builds the date from a millisecond count since the epoch, once, when the class loads.
		buildDate = new Date(1735602855390L);
	}
}
