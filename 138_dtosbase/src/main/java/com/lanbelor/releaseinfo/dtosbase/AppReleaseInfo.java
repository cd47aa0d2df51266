/*
 * Supplies fixed release metadata for one project: each ReleaseInfo getter is overridden to return
 * a private static constant, and main passes this class to JReleaseInfoViewer for display.
 */
package com.lanbelor.releaseinfo.dtosbase;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
	/**
	 * Epoch milliseconds, held apart from the buildTimeStamp string; neither is computed from the
	 * other.
	 */
	private static Date buildDate = new Date(1617797645939l);

	@Override
	public Date getBuildDate()
	{
		return buildDate;
	}

	private static String project = "DtosBase";

	@Override
	public String getProject()
	{
		return project;
	}

	private static String buildTimeStamp = "2021-04-07T12:10:36Z";

	@Override
	public String getBuildTimeStamp()
	{
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor GmbH.";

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

	private static String version = "4.0.0";

	@Override
	public String getVersion()
	{
		return version;
	}

	private static String company = "Example Vendor GmbH.";

	@Override
	public String getCompany()
	{
		return company;
	}

	private static String buildHost = "jenkins 203.0.113.68";

	@Override
	public String getBuildHost()
	{
		return buildHost;
	}

	private static String buildNumber = "1942";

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

	/** Eigentlicher Einsprungspunkt */
	public static void main(String[] args) throws Exception
	{
		// Checking length first avoids an ArrayIndexOutOfBoundsException when run without
		// arguments; only an exact first argument "-t" selects text output, and anything else,
		// such as "-T", shows info.
		if (args.length != 0 && args[0].equals("-t"))
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else
		{
			// Same viewer setup as the text branch; only the display call differs.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
