/*
 * Supplies fixed release metadata for one build: each ReleaseInfo getter is overridden to return a
 * static value set in this class. The main method passes this class to JReleaseInfoViewer, which
 * shows the data as text or in a GUI.
 */
package com.lanbelor.releaseinfo.documentgwtbase;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
	
	/**
	 * Stored as epoch milliseconds, separately from buildTimeStamp; neither value is derived from
	 * the other.
	 */
	private static Date buildDate = new Date(1728947614049L);
	@Override
	public Date getBuildDate()
	{
		return buildDate;
	}

	private static String project = "DocumentGwtBase";
	@Override
	public String getProject()
	{
		return project;
	}

	private static String buildTimeStamp = "2024-10-14T22:55:08Z";
	@Override
	public String getBuildTimeStamp()
	{
		return buildTimeStamp;
	}

	private static String copyright = "Sample Software GmbH.";
	@Override
	public String getCopyright()
	{
		return copyright;
	}

	private static String mail = "office@sample-software.example";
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

	private static String company = "Sample Software GmbH.";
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

	private static String buildNumber = "255";
	@Override
	public String getBuildNumber()
	{
		return buildNumber;
	}

	private static String home = "http://www.sample-software.example";
	@Override
	public String getHome()
	{
		return home;
	}

	
	public static void main(String[] args) throws Exception {
		
		// The length check keeps args[0] from failing on an empty array; only an exact first
		// argument of -t selects text output.
		if (    (args.length != 0)
				&& (args[0].equals("-t"))	) {
			//toString-Ausgabe
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
			
		}
		else {
			//GUI-Ausgabe
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			// Any other argument, or none, ends here and opens the GUI.
			view.showInfo();
		}

	}

}
