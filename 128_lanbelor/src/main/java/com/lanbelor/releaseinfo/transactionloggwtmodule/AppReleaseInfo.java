/*
 * Supplies fixed release metadata for one module as a ReleaseInfo subclass, with each value held
 * in a static field and returned by a matching getter. The main method hands this class to
 * JReleaseInfoViewer, which either prints the info as text or calls showInfo.
 */
package com.lanbelor.releaseinfo.transactionloggwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
	/**
	 * Static fields are shared by all instances, so every object returns the same values; the Date
	 * is created once, from epoch milliseconds, when the class loads.
	 */
	static private Date buildDate = new Date(1742213046773l);
	public Date getBuildDate() { return buildDate;};
	static private String project = "TransactionlogGwtModule";
	public String getProject() { return project;};
	static private String buildTimeStamp = "2025-03-17T11:51:09Z";
	public String getBuildTimeStamp() { return buildTimeStamp;};
	static private String copyright = "Example Company GmbH.";
	public String getCopyright() { return copyright;};
	static private String mail = "office@company.example";
	public String getMail() { return mail;};
	static private String version = "TRUNK-SNAPSHOT";
	public String getVersion() { return version;};
	static private String company = "Example Company GmbH.";
	public String getCompany() { return company;};
	static private String buildHost = "buildhost.example 203.0.113.10";
	public String getBuildHost() { return buildHost;};
	static private String buildNumber = "3128";
	public String getBuildNumber() { return buildNumber;};
	static private String home = "http://www.company.example";
	public String getHome() { return home;};

	public static void main(String[] args) throws Exception {
		JReleaseInfoViewer view;
		// "-t" prints the release info as text instead of showing it
		if ( args.length != 0 && args[0].equals("-t") ) {
			// The viewer receives the Class object rather than an instance.
			view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
		else {
			view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
