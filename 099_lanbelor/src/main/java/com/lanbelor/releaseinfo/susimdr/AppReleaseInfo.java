/*
 * Holds fixed release metadata as static fields, each returned unchanged by an instance getter, so
 * every instance reports the same values. The main method opens a release-info viewer on this
 * class and picks how it presents the data from the command-line arguments.
 */
package com.lanbelor.releaseinfo.susimdr;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
	/**
	 * Build date kept as epoch milliseconds, stored apart from the string timestamp below; nothing
	 * here keeps the two in agreement.
	 */
	private static Date buildDate = new Date(1777245738751L);
	public Date getBuildDate()
	{
		return buildDate;
	}
	
	private static String project = "SusiMDR";
	public String getProject()
	{
		return project;
	}
	
	private static String buildTimeStamp = "2026-04-26T22:49:31Z";
	public String getBuildTimeStamp()
	{
		return buildTimeStamp;
	}
	
	private static String copyright = "Vendor Corp.";
	public String getCopyright()
	{
		return copyright;
	}
	
	private static String mail = "office@vendor.example";
	public String getMail()
	{
		return mail;
	}
	
	private static String version = "6.1.0";
	public String getVersion()
	{
		return version;
	}
	
	private static String company = "Vendor Corp.";
	public String getCompany()
	{
		return company;
	}
	
	private static String buildHost = "build01.example 203.0.113.10";
	public String getBuildHost()
	{
		return buildHost;
	}
	
	private static String buildNumber = "812";
	public String getBuildNumber()
	{
		return buildNumber;
	}
	
	private static String home = "http://www.vendor.example";
	public String getHome()
	{
		return home;
	}
	
	/**
	 * Only an exact "-t" as the first argument calls showText; no arguments, or any other first
	 * argument such as "-x", reaches showInfo.
	 */
	public static void main(String [] args) throws Exception
	{
		if(args.length == 0)
		{
			// The viewer is given the class object rather than an instance.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
		
		else if(args[0].equals("-t"))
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
