/*
 * Supplies fixed build and vendor metadata for the CDD application by overriding the ReleaseInfo
 * getters. Each getter returns a static field that is set when the class loads. The build date is
 * built from epoch milliseconds, while the build timestamp is kept separately as an ISO-8601 UTC
 * string. The main method hands this class to JReleaseInfoViewer to display the values.
 */
package com.lanbelor.releaseinfo.cdd;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
	
	// Build Date
	// ========================
	private static Date buildDate = new Date(1627992255188L);
	
	/**
	 * Every call returns the same Date instance. A caller that changes it changes what later calls
	 * see.
	 */
	@Override
	public Date getBuildDate()
	{
		return buildDate;
	}
	
	
	
	// Project
	// ========================
	private static String project = "CDD";
	
	@Override
	public String getProject()
	{
		return project;
	}
	
	
	
	// BuildTimeStamp
	// ========================
	private static String buildTimeStamp = "2021-08-03T11:57:07Z";
	
	/**
	 * This returns a string and is independent of getBuildDate. The two values are not derived
	 * from each other here.
	 */
	@Override
	public String getBuildTimeStamp()
	{
		return buildTimeStamp;
	}
	
	
	
	// Copyright
	// ========================
	private static String copyright = "Example Vendor GmbH.";
	
	@Override
	public String getCopyright()
	{
		return copyright;
	}
	
	
	
	// Mail
	// ========================
	private static String mail = "office@vendor.example";
	
	@Override
	public String getMail()
	{
		return mail;
	}
	
	
	
	// Version
	// ========================
	private static String version = "5.4.0-SNAPSHOT";
	
	@Override
	public String getVersion()
	{
		return version;
	}
	
	
	
	// Company
	// ========================
	private static String company = "Example Vendor GmbH.";
	
	@Override
	public String getCompany()
	{
		return company;
	}
	
	
	
	// Build Host
	// ========================
	private static String buildHost = "jenkins-slave 10.10.8.71";
	
	@Override
	public String getBuildHost()
	{
		return buildHost;
	}
	
	
	
	// Build Number
	// ========================
	private static String buildNumber = "1036";
	
	/**
	 * The build number is held as a string, not as a number.
	 */
	@Override
	public String getBuildNumber()
	{
		return buildNumber;
	}
	
	
	
	// Home
	// ========================
	private static String home = "http://www.vendor.example";
	
	@Override
	public String getHome()
	{
		return home;
	}
	
	
	
	
	
	// main()
	// ========================
	public static void main( String[] args )  throws Exception
	{
   	     // The length check runs first, so args[0] is read only when an argument exists. Only an
   	     // exact "-t" selects the text output. No arguments, or any other first argument, leads to
   	     // showInfo.
   	     if( args.length != 0 && args[ 0 ].equals( "-t" ) )
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
            view.showText();
        }
        else
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
            view.showInfo();
        }
	}
	
	
}
