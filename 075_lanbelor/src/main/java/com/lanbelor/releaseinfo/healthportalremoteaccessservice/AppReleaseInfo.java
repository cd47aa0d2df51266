/*
 * Supplies fixed build and release metadata for this service through the ReleaseInfo base type.
 * Each getter returns a static value that is set once and never reassigned in this class. A
 * command-line entry point hands this class to a viewer, which either prints the information as
 * text or displays it.
 */
package com.lanbelor.releaseinfo.healthportalremoteaccessservice;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
/**
 * The build moment is held as epoch milliseconds, while getBuildTimeStamp returns a separate
 * string form of it.
 */
private static Date buildDate = new Date(1728871696786L);
	
	@Override
	public Date getBuildDate()
	{
		return buildDate;
	}

private static String project = "HealthPortalRemoteAccessService"; 
	
	@Override
	public String getProject()
	{
		return project;
	}

private static String buildTimeStamp = "2024-10-13T22:55:34Z"; 
	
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

private static String version = "6.1.0"; 
	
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

private static String buildHost = "build-host.example 203.0.113.187"; 
	
	@Override
	public String getBuildHost()
	{
		return buildHost;
	}

private static String buildNumber = "254"; 
	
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
	 * args[0] == "-t": prints the release info as text instead of showing it.
	 */
	public static void main(String[] args) throws Exception
	{
		// The length check runs first, so args[0] is never read from an empty array. A missing
		// argument, or any first argument other than "-t", takes the display branch.
		if (args.length != 0 && args[0].equals("-t")) {
			// The viewer receives the class itself rather than an instance of it.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
		else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
