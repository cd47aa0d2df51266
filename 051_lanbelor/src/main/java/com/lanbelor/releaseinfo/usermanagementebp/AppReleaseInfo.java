/*
 * Supplies fixed build metadata for one project to the release-info framework; every getter
 * returns a static constant. Running main displays that metadata through the viewer, as text when
 * the first argument is -t and in the default info view otherwise.
 */
package com.lanbelor.releaseinfo.usermanagementebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class  AppReleaseInfo extends ReleaseInfo {

	/**
	 * Stored as epoch milliseconds, separately from the textual timestamp below.
	 */
	private static Date buildDate 		= new Date(1742213138283L);
	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project 		= "UserManagementEBP";
	@Override
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp 		= "2025-03-17T11:51:09Z";
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright 		= "Example Software GmbH.";
	@Override
	public String getCopyright() {
		return copyright;
	}

	private static String mail 		= "office@vendor.example";
	@Override
	public String getMail() {
		return mail;
	}

	private static String version 		= "TRUNK-SNAPSHOT";
	@Override
	public String getVersion() {
		return version;
	}

	private static String company 		= "Example Software GmbH.";
	@Override
	public String getCompany() {
		return company;
	}

	private static String buildHost 		= "build.vendor.example 203.0.113.10";
	@Override
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber 		= "3128";
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home 		= "http://www.vendor.example";
	@Override
	public String getHome() {
		return home;
	}

	public static void main(String[] args) throws Exception {
		// The length check runs first, so starting with no arguments never indexes an empty array.
		// Any other first argument, including an unrecognized one, takes the showInfo branch.
		if (args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}

	}
}
