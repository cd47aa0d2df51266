/*
 * Supplies fixed release metadata for the UserDTOs project by overriding each ReleaseInfo getter
 * to return a private static constant, so all instances report the same values. The main method
 * hands this class, not an instance, to a JReleaseInfoViewer and picks one of its two display
 * calls from the command-line arguments.
 */
package com.lanbelor.releaseinfo.userdtos;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo{

	/**
	 * Held as epoch milliseconds, separate from the string timestamp below; nothing keeps the two
	 * in step.
	 */
	private static Date buildDate = new Date(1777244739180L);
	@Override
	public Date getBuildDate(){
		return buildDate;
	};

	private static String project = "UserDTOs";
	@Override
	public String getProject(){
		return project;
	};

	private static String buildTimeStamp = "2026-04-26T22:49:31Z";
	@Override
	public String getBuildTimeStamp(){
		return buildTimeStamp;
	};

	private static String copyright = "Example Vendor GmbH.";
	@Override
	public String getCopyright(){
		return copyright;
	};

	private static String mail = "office@vendor.example";
	@Override
	public String getMail(){
		return mail;
	};

	private static String version = "6.1.0";
	@Override
	public String getVersion(){
		return version;
	};

	private static String company = "Example Vendor GmbH.";
	@Override
	public String getCompany(){
		return company;
	};

	/**
	 * Host name and address share one string and are returned unsplit.
	 */
	private static String buildHost = "build-host.example 203.0.113.10";
	@Override
	public String getBuildHost(){
		return buildHost;
	};

	private static String buildNumber = "812";
	@Override
	public String getBuildNumber(){
		return buildNumber;
	};

	private static String home = "http://www.vendor.example";
	@Override
	public String getHome(){
		return home;
	};

	public static void main(String[] args) throws Exception{
		// Only an exact, case-sensitive "-t" as the first argument selects showText; no arguments,
		// "-T" or anything else goes to showInfo, and later arguments are ignored.
		if(args.length==0||!args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}
}
