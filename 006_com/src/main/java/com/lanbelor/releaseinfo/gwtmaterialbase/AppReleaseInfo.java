/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a private static
 * field, and provides a command-line entry point that passes this class to JReleaseInfoViewer,
 * calling showText for the "-t" flag and showInfo otherwise.
 */
package com.lanbelor.releaseinfo.gwtmaterialbase;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

public class AppReleaseInfo extends ReleaseInfo {	
	/**
	 * Built from milliseconds since the epoch; getBuildDate hands back this same shared instance
	 * on every call.
	 */
	private static java.util.Date buildDate = new java.util.Date(1770767566976L);
	@Override public java.util.Date getBuildDate() {return buildDate;}
	private static java.lang.String project = "GwtMaterialBase";
	@Override public java.lang.String getProject() {return project;}
	/**
	 * Held as a separate string; nothing here derives it from buildDate or checks that the two
	 * agree.
	 */
	private static java.lang.String buildTimeStamp = "2026-02-10T23:50:11Z";
	@Override public java.lang.String getBuildTimeStamp() {return buildTimeStamp;}
	private static java.lang.String copyright = "Sample Software Ltd.";
	@Override public java.lang.String getCopyright() {return copyright;}
	private static java.lang.String mail = "office@sample-software.example";
	@Override public java.lang.String getMail() {return mail;}
	private static java.lang.String version = "6.1.0";
	@Override public java.lang.String getVersion() {return version;}
	private static java.lang.String company = "Sample Software Ltd.";
	@Override public java.lang.String getCompany() {return company;}
	private static java.lang.String buildHost = "build-host.example 203.0.113.58";
	@Override public java.lang.String getBuildHost() {return buildHost;}
	private static java.lang.String buildNumber = "739";
	@Override public java.lang.String getBuildNumber() {return buildNumber;}
	private static java.lang.String home = "http://www.sample-software.example";
	@Override public java.lang.String getHome() {return home;}

	public static void main(String args[]) throws Exception {
		// The length check runs first so args[0] is never read from an empty array; only an exact
		// "-t" matches, so "-T" or "-text" go to the else branch.
		if (args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			// Reached with no arguments or any other first argument.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
