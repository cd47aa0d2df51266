/*
 * Holds fixed build metadata for the patient search module in static fields and returns each value
 * through the matching ReleaseInfo getter. main shows the same data through JReleaseInfoViewer,
 * either as text or in its info display.
 */
package com.lanbelor.releaseinfo.patientsearchgwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{

	/**
	 * The build date is stored as milliseconds since the epoch, apart from the string timestamp
	 * below; no code checks that the two agree.
	 */
	private static Date buildDate = new Date(1735602824556L);
	@Override
	public Date getBuildDate() { return buildDate; }

	private static String project = "PatientSearchGwtModule";
	@Override
	public String getProject() { return project; }

	private static String buildTimeStamp = "2024-12-30T23:49:13Z";
	@Override
	public String getBuildTimeStamp() { return buildTimeStamp; }

	private static String copyright = "Example Vendor GmbH.";
	@Override
	public String getCopyright() { return copyright; }

	private static String mail = "office@vendor.example";
	@Override
	public String getMail() { return mail; }

	private static String version = "6.1.0";
	@Override
	public String getVersion() { return version; }

	private static String company = "Example Vendor GmbH.";
	@Override
	public String getCompany() { return company; }

	private static String buildHost = "build-host.example 203.0.113.10";
	@Override
	public String getBuildHost() { return buildHost; }

	private static String buildNumber = "331";
	@Override
	public String getBuildNumber() { return buildNumber; }

	private static String home = "http://www.vendor.example";
	@Override
	public String getHome() { return home; }

	public static void main(String[] args) throws Exception
	{
		// The length check comes first so that running with no arguments does not index an empty
		// array; only an exact "-t" as the first argument selects the text output.
		if (args.length != 0 && args[0].equals("-t"))
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
		else
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			// Any other first argument, or none at all, leads here to the viewer's info display.
			view.showInfo();
		}
    }
}
