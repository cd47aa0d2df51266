package com.lanbelor.releaseinfo.cdrbase;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Encapsulates the release-info of a software release.<br>
 * <br>
 * This illustrative example shows both a text and a UI output.
 */
public class AppReleaseInfo extends ReleaseInfo
{
	/**
	 * All release values are static, so every instance reports the same data and the getters
	 * ignore instance state.
	 */
	private static Date buildDate = new Date(1625172290252L);
	@Override
	public Date getBuildDate()
	{
		return buildDate;
	}

	private static String project = "CDRBase";
	@Override
	public String getProject()
	{
		return project;
	}
	
	/**
	 * Held as its own literal and not derived from buildDate, so the two must be updated together.
	 */
	private static String buildTimeStamp = "2021-07-01T20:40:57Z";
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
	
	private static String version = "5.4.0-SNAPSHOT";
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

	private static String buildHost = "jenkins-slave 10.10.8.71";
	@Override
	public String getBuildHost()
	{
		return buildHost;
	}
	
	private static String buildNumber = "1027";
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
	 * Displays the version information as {@link JReleaseInfoViewer} UI or as text on the console if the -t switch is used
	 * 
	 * @param args	Command Line Parameters containing optional "-t" switch 
	 */
	public static void main(String[] args) throws Exception
	{
		// The length check keeps args[0] from failing on an empty array. Only the first argument
		// is examined, and anything other than exactly "-t" (case-sensitive) opens the UI.
		if (args.length != 0 && args[0].equals("-t")){
			final JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
		else{
			final JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}

}
