/*
 * Supplies fixed build and release values for one project by overriding the ReleaseInfo getters,
 * each of which returns a static field set when the class loads. The main method hands this class
 * to JReleaseInfoViewer, which presents the values either as text or in its viewer, depending on
 * the first command-line argument.
 */
package com.lanbelor.releaseinfo.xpidmanager;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

//-------------------------------------------------------------------------------------------------
public class AppReleaseInfo extends ReleaseInfo {
	//---------------------------------------------------------------------------------------------
	private static Date buildDate = new Date(1757076862417L);
	/**
	 * The build moment is held as epoch milliseconds, while buildTimeStamp below keeps a separate
	 * string form of it.
	 */
	@Override public Date getBuildDate() {return buildDate;}
	private static String project = "XPIDManager";
	@Override public String getProject() {return project;}
	
	private static String buildTimeStamp = "2025-09-05T12:53:23Z";
	@Override public String getBuildTimeStamp() {return buildTimeStamp;}
	private static String copyright = "Sample Software GmbH.";
	@Override public String getCopyright() {return copyright;}
	private static String mail = "office@sample-software.example";
	@Override public String getMail() {return mail;}
	private static String version = "6.1.0";
	@Override public String getVersion() {return version;}
	private static String company = "Sample Software GmbH.";
	@Override public String getCompany() {return company;}
	private static String buildHost = "build-host.example 203.0.113.57";
	@Override public String getBuildHost() {return buildHost;}
	private static String buildNumber = "1085";
	@Override public String getBuildNumber() {return buildNumber;}

	private static String home = "http://www.sample-software.example";
	@Override public String getHome() {return home;}
	// --------------------------------------------------------------------------------------------
	// "-t" prints the release info as text, otherwise it is shown in the viewer
	public static void main(String[] args) throws Exception {
		// Checking the length first keeps args[0] from being read when there are no arguments.
		// Only an exact, case-sensitive "-t" selects text output, so "-T" opens the viewer, and
		// any extra arguments are ignored.
		if (args.length != 0 && args[0].equals("-t"))
		{
			// Both branches pass the Class object rather than an instance.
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
//-------------------------------------------------------------------------------------------------
