/*
 * Supplies fixed release metadata through getters, each of which returns a private static field
 * set when the class loads. The main method passes the class itself to JReleaseInfoViewer and
 * chooses one of two display calls based on the first command-line argument.
 */
package com.lanbelor.releaseinfo.forwardqueueebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * The long is read as milliseconds since the epoch, as the Date(long) constructor expects.
	 */
	private static Date buildDate = new Date( 1742213069067L );
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "ForwardQueueEBP";
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "2025-03-17T11:51:09Z";
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor GmbH.";
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@vendor.example";
	public String getMail() {
		return mail;
	}

	private static String version = "TRUNK-SNAPSHOT";
	public String getVersion() {
		return version;
	}

	private static String company = "Example Vendor GmbH.";
	public String getCompany() {
		return company;
	}

	private static String buildHost = "build-host.example 203.0.113.10";
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "3128";
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";
	public String getHome() {
		return home;
	}

	public static void main( String[] args ) throws Exception {
		// Only an exact, case-sensitive "-t" as the first argument selects showText. For example,
		// no arguments, "-T" or "-text" all fall through to showInfo.
		if( args.length == 0  ||  !args[0].equals( "-t" ) ) {
			JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showInfo();
		}
		else {
			JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showText();
		}
	}

}
