/*
 * Holds fixed release metadata for the project, such as version, build number, build date and
 * vendor details, in static fields. Each field is returned through an override of a ReleaseInfo
 * getter. A command-line entry point hands the class to JReleaseInfoViewer for display.
 */
package com.lanbelor.releaseinfo.susiuknhsgoldenrecord;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo{

	private static Date buildDate=new Date(1753919472158L);
	@Override
	public Date getBuildDate() {
		return buildDate;
	}
	private static String project="SusiUkNHSGoldenRecord";
	@Override
	public String getProject() {
		return project;
	}
	private static String buildTimeStamp="2025-07-30T22:49:51Z";
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}
	private static String copyright="Example Vendor GmbH.";
	@Override
	public String getCopyright() {
		return copyright;
	}
	private static String mail="office@vendor.example";
	@Override
	public String getMail() {
		return mail;
	}
	private static String version="6.1.0";
	@Override
	public String getVersion() {
		return version;
	}
	private static String company="Example Vendor GmbH.";
	@Override
	public String getCompany() {
		return company;
	}
	private static String buildHost="build01.example 172.31.4.57";
	@Override
	public String getBuildHost() {
		return buildHost;
	}
	private static String buildNumber="544";
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}
	private static String home="http://www.vendor.example";

	@Override
	public String getHome() {
		return home;
	}


	public static void main(String[] args) throws Exception
	{
		// A first argument of "-t" selects the viewer's showText, and any other first argument, or
		// none, selects showInfo. The length check comes first so that an empty argument array
		// never reaches args[0].
		if(args.length!=0&&args[0].equals("-t"))
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
		else{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
