/*
 * Supplies fixed release details for this application through ReleaseInfo's getters, each of which
 * returns a private static field. A main method hands the class to JReleaseInfoViewer. The fields
 * are static but not final, so every instance shares one set of values.
 */
package com.lanbelor.releaseinfo.spiritehrwsremoting;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/** Information about this application's release.
*/
public class AppReleaseInfo extends ReleaseInfo
{
	/**
	 * Fixed instant given as milliseconds since the epoch, kept separate from the buildTimeStamp
	 * string.
	 */
	private static Date buildDate = new Date(1765982095369L);
	@Override
	public Date getBuildDate() {	return buildDate;}

	private static String project = "SpiritEhrWsRemoting";
	@Override
	public String getProject() {	return project;	}
	
	private static String buildTimeStamp = "2025-12-17T14:34:42Z";
	@Override
	public String getBuildTimeStamp() {	return buildTimeStamp;}
	
	private static String copyright = "Example Vendor GmbH.";
	@Override
	public String getCopyright() {	return copyright; }

	private static String mail = "office@vendor.example";
	@Override
	public String getMail() {	return mail;}
	
	private static String version = "6.0.0";
	@Override
	public String getVersion() {	return version;}

	private static String company = "Example Vendor GmbH.";
	@Override
	public String getCompany() {	return company;	}

	private static String buildHost = "build-host.example 203.0.113.58";
	@Override
	public String getBuildHost() {	return buildHost;}
	
	private static String buildNumber = "123";
	@Override
	public String getBuildNumber() {	return buildNumber;}
	
	private static String home = "http://www.vendor.example";
	@Override
	public String getHome() {	return home;}

	public static void main (String[] args) throws Exception
	{
		// A run whose first argument is not exactly -t shows the info through showInfo. For
		// example, no arguments or -x take this branch, while -t takes showText.
		if(args.length == 0 || !args[0].equals("-t"))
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
