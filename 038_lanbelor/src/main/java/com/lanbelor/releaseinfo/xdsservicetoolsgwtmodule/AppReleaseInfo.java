/*
 * Serves fixed build metadata through ReleaseInfo's getters, each returning a static value, and
 * shows it from the command line with JReleaseInfoViewer. A first argument of -t selects the text
 * view; no arguments, or any other first argument, select showInfo.
 */
package com.lanbelor.releaseinfo.xdsservicetoolsgwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
	/**
	 * The constructor takes milliseconds since the epoch, so getBuildDate returns this fixed
	 * instant, not the current time.
	 */
	private static java.util.Date buildDate = new java.util.Date(1742213576550L);
	@Override
	public java.util.Date getBuildDate() { return buildDate; }

	/**
	* XdsServiceToolsGwtModule
	**/
	private static String project = "XdsServiceToolsGwtModule";
	@Override
	public String getProject() { return project; }

	/**
	* 2025-03-17T11:51:09Z
	**/
	private static String buildTimeStamp = "2025-03-17T11:51:09Z";
	@Override
	public String getBuildTimeStamp() { return buildTimeStamp; }

	private static String copyright = "Example Vendor GmbH.";
	@Override
	public String getCopyright() { return copyright; }

	private static String mail = "office@vendor.example";
	@Override
	public String getMail() { return mail; }

	/**
	* TRUNK-SNAPSHOT
	**/
	private static String version = "TRUNK-SNAPSHOT";
	@Override
	public String getVersion() { return version; }

	private static String company = "Example Vendor GmbH.";
	@Override
	public String getCompany() { return company; }

	private static String buildHost = "buildhost.example 203.0.113.10";
	@Override
	public String getBuildHost() { return buildHost; }
	
	/**
	* 3128
	**/
	private static String buildNumber = "3128";
	@Override
	public String getBuildNumber() { return buildNumber; }

	private static String home = "http://www.vendor.example";
	@Override
	public String getHome() { return home; }
	
	/********
	 * MAIN
	 ********/
	
	public static void main(String[] args) throws Exception {
		// Checking the length first keeps an empty argument array from reading args[0]; for
		// example ["-t"] gives text and ["-x"] gives the info view.
		if (args.length != 0 && args[0].equals("-t")) {
			// The viewer is given the class, not an instance, to read the metadata from.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
		else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}

}
