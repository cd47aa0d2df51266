/*
 * Supplies fixed build and release details for one project by overriding the ReleaseInfo getters,
 * each returning a private static value. Its main entry passes this class to JReleaseInfoViewer,
 * which prints the details as text when the first argument is "-t" and otherwise opens a GUI.
 */
package com.lanbelor.releaseinfo.pdqconsumerebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
	/**
	 * Every call to getBuildDate returns this same shared Date instance, so a caller that mutates
	 * it changes what later callers see.
	 */
	private static Date buildDate = new Date(1742213333581L);
	@Override
	public Date getBuildDate() {
		return buildDate;
	}
	private static String project = "PdqConsumerEBP";
	@Override
	public String getProject() {
		return project;
	}
	/**
	 * Held separately from buildDate; neither value is derived from the other here.
	 */
	private static String buildTimeStamp = "2025-03-17T11:51:09Z";
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}
	private static String copyright = "Sample Vendor Co.";
	@Override
	public String getCopyright() {
		return copyright;
	}
	private static String mail = "office@sample-vendor.example";
	@Override
	public String getMail() {
		return mail;
	}
	private static String version = "TRUNK-SNAPSHOT";
	@Override
	public String getVersion() {
		return version;
	}
	private static String company = "Sample Vendor Co.";
	@Override
	public String getCompany() {
		return company;
	}
	private static String buildHost = "build-host.example 203.0.113.187";
	@Override
	public String getBuildHost() {
		return buildHost;
	}
	private static String buildNumber = "3128";
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}
	private static String home = "http://www.sample-vendor.example";
	@Override
	public String getHome() {
		return home;
	}
	public static void main(String[] args) 
			throws Exception {
		// The length check runs first, so args[0] is read only when it exists; no argument or any
		// other argument takes the GUI branch.
		if( (args.length != 0) && 
			args[0].equals("-t")) {
			// show as text
			JReleaseInfoViewer view = 
				new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();			
		} else {
			// show in GUI
			JReleaseInfoViewer view = 
				new JReleaseInfoViewer(
						AppReleaseInfo.class);
			view.showInfo();			
		}
	}
}
