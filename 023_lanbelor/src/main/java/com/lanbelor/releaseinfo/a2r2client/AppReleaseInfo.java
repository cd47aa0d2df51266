/*
 * Supplies fixed release metadata for one project by overriding each ReleaseInfo getter to return
 * a private static constant, and offers a command-line entry point that hands this class to
 * JReleaseInfoViewer.
 */
package com.lanbelor.releaseinfo.a2r2client;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
	@Override
	public Date getBuildDate()
	{
		return buildDate;
	}
	/**
	 * Milliseconds since the epoch; the getter returns this same Date object on every call rather
	 * than a copy.
	 */
	private static Date buildDate = new Date(1578927572481L); 

	@Override
	public String getProject()
	{
		return project;
	}
	private static String project = "A2R2Client";

	@Override
	public String getBuildTimeStamp()
	{
		return buildTimeStamp;
	}
	/**
	 * Nothing here derives this string from buildDate; each is set on its own.
	 */
	private static String buildTimeStamp = "2020-01-13T14:49:00Z";

	@Override
	public String getCopyright()
	{
		return copyright;
	}
	private static String copyright = "Example Vendor GmbH.";

	@Override
	public String getMail()
	{
		return mail;
	}
	private static String mail = "office@vendor.example";

	@Override
	public String getVersion()
	{
		return version;
	}
	private static String version = "5.4.0-SNAPSHOT";

	@Override
	public String getCompany()
	{
		return company;
	}
	private static String company = "Example Vendor GmbH.";

	@Override
	public String getBuildHost()
	{
		return buildHost;
	}
	private static String buildHost = "jenkins-slave 10.10.8.71";

	@Override
	public String getBuildNumber()
	{
		return buildNumber;
	}
	private static String buildNumber = "470";

	@Override
	public String getHome()
	{
		return home;
	}
	private static String home = "http://www.vendor.example";

	// "-t" prints the release info as text, otherwise it is shown in the viewer
	public static void main(String[] args) throws Exception
	{
		// The length check comes first so args[0] is read only when present; any other first
		// argument, such as -T, opens the viewer.
		if(args.length == 0 || ! args[0].equals("-t"))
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
}
