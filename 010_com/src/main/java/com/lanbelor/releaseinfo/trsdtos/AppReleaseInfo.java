/*
 * Supplies fixed release metadata for a project by overriding the ReleaseInfo getters with static
 * values, and offers a main entry that displays this metadata through JReleaseInfoViewer. Every
 * getter returns a class-wide static field, so all instances report the same values.
 */
package com.lanbelor.releaseinfo.trsdtos;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Release information of the TRSDTOs project.
 */

public class AppReleaseInfo extends ReleaseInfo{

  public AppReleaseInfo()
  {
  	super();
  }

  /**
   * Built once from a millisecond count since the epoch; getBuildDate hands out this same Date
   * instance each time.
   */
  private static Date buildDate = new Date( 1753917982015L ); 
  
  public Date getBuildDate()
  {
  	return buildDate;
  }

	private static String project = "TRSDTOs";

	public String getProject()
	{
		return project;
	}

  private static String buildTimeStamp = "2025-07-30T22:49:51Z";

	public String getBuildTimeStamp()
	{
		return buildTimeStamp;
	}

  private static String copyright = "Example Vendor Inc.";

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

	public String getVersion() {
		return version;
	}

	private static String company = "Example Vendor Inc.";

	public String getCompany() {
		return company;
	}

	private static String buildHost = "build-host.example 203.0.113.57";

	public String getBuildHost()
	{
		return buildHost;
	}

	private static String buildNumber = "544";

	public String getBuildNumber()
	{
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";

	public String getHome()
	{
		return home;
	}


	public static void main( String[] args ) throws Exception
	{
		// Only an exact first argument "-t" selects text output; no arguments or anything else
		// opens the Swing view. The length check runs first, so args[0] is never read from an
		// empty array.
		if ( args.length != 0 && args[0].equals( "-t" ) )
		{
			JReleaseInfoViewer	view = new JReleaseInfoViewer( AppReleaseInfo.class );

			// show the text representation
			view.showText();
		}
		else
		{
			// show the Swing representation
			JReleaseInfoViewer	view = new JReleaseInfoViewer( AppReleaseInfo.class );

			view.showInfo();
		}
	}

}
