/*
 * Supplies fixed build and vendor metadata for this project through the ReleaseInfo getters, each
 * of which returns a static field. main passes this class to JReleaseInfoViewer. It calls showText
 * when the first argument is "-t" and showInfo otherwise.
 */
package com.lanbelor.releaseinfo.hl7fhirconfiguration;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{

	/**
	 * The Date is built from a count of milliseconds since the Unix epoch.
	 */
	private static Date buildDate = new Date(1758757020939L);
	@Override
	public Date getBuildDate()
	{
		return buildDate;
	}
	
	private static String project = "HL7FhirConfiguration";
	@Override
	public String getProject()
	{
		return project;
	}
	
	private static String buildTimeStamp = "2025-09-24T22:49:52Z";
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
	
	private static String buildNumber = "600"; 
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
	 * Running it with no arguments, or with anything other than "-t" first, opens the showInfo
	 * view.
	 */
	public static void main (String[] args) throws Exception
	{
	   JReleaseInfoViewer view = null;
	    
	   // args.length is checked first, so args[0] is only read when an argument exists. This
	   // avoids ArrayIndexOutOfBoundsException on an empty argument list.
	   if ( (args.length != 0) && (args[0].equals("-t")) ) 
	      {  view = new JReleaseInfoViewer( AppReleaseInfo.class);  view.showText(); }
	   else 
	   	  {  view = new JReleaseInfoViewer( AppReleaseInfo.class);  view.showInfo(); }    
	 }
}
