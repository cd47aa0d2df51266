/*
 * Supplies fixed build and release metadata for the XdsFhirMapping project, overriding each
 * ReleaseInfo getter to return a private static field, and when run directly passes this class to
 * JReleaseInfoViewer to display those values.
 */
package com.lanbelor.releaseinfo.xdsfhirmapping;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{

	/**
	 * Build instant in milliseconds since the epoch; the trailing l makes the literal a long,
	 * which is required because the value is far beyond int range.
	 */
	private static Date buildDate = new Date(1758012646481l);

	@Override
	public Date getBuildDate()
	{
		return buildDate;
	}

	private static String project = "XdsFhirMapping";

	@Override
	public String getProject()
	{
		return project;
	}

	private static String buildTimeStamp = "2025-09-16T08:44:58Z";

	@Override
	public String getBuildTimeStamp()
	{
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor Ltd.";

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

	private static String version = "6.1.0";

	@Override
	public String getVersion()
	{
		return version;
	}

	private static String company = "Example Vendor Ltd.";

	@Override
	public String getCompany()
	{
		return company;
	}

	private static String buildHost = "build-host.example 203.0.113.57";

	@Override
	public String getBuildHost()
	{
		return buildHost;
	}

	private static String buildNumber = "1100";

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

	public static void main(String[] args) throws Exception
	{
		// The length check runs first so an empty args array never reaches args[0]; only an exact
		// "-t" selects the text output, and any other first argument, or none, shows the info
		// view.
		if (args.length != 0 && args[0].equals("-t"))
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();		
		}
		else
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();				
		}
	}

}
