/*
 * Supplies fixed release metadata for one project by overriding each ReleaseInfo getter to return
 * a private static constant. Its main method passes this class to JReleaseInfoViewer, which shows
 * the metadata either as plain text or through its info view.
 */
package com.lanbelor.releaseinfo.applicationcockpitgwtmodulebase;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

public class AppReleaseInfo extends ReleaseInfo
{
	/**
	 * The value is epoch milliseconds, as the java.util.Date(long) constructor expects.
	 */
	private static java.util.Date buildDate = new java.util.Date(1614073472277L);
	@Override
	public java.util.Date getBuildDate() { return buildDate; }
	private static String project = "ApplicationCockpitGwtModuleBase";
	@Override
	public String getProject() { return project; }
	private static String buildTimeStamp = "2021-02-23T09:44:22Z";
	@Override
	public String getBuildTimeStamp() { return buildTimeStamp; }
	private static String copyright = "Acme Health Ltd.";
	@Override
	public String getCopyright() { return copyright; }
	private static String mail = "office@acme-health.example";
	@Override
	public String getMail() { return mail; }
	private static String version = "5.4.0-SNAPSHOT";
	@Override
	public String getVersion() { return version; }
	private static String company = "Acme Health Ltd.";
	@Override
	public String getCompany() { return company; }
	private static String buildHost = "jenkins-slave 10.10.8.71";
	@Override
	public String getBuildHost() { return buildHost; }
	private static String buildNumber = "866";
	@Override
	public String getBuildNumber() { return buildNumber; }
	private static String home = "http://www.acme-health.example";
	@Override
	public String getHome() { return home; }

	public static void main(String[] args) throws Exception
	{
		// The length check keeps args[0] from throwing on an empty argument list. Only an exact
		// first argument "-t" selects text output; no arguments or any other first argument go to
		// showInfo, and later arguments are ignored.
		if ( args.length != 0 && args[0].equals( "-t" ) )
		{
			// The viewer is given the Class object, not an instance of it.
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
