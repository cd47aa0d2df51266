/*
 * Supplies fixed release metadata by overriding each getter of ReleaseInfo to return a value held
 * in a private static field. The main method passes this class to JReleaseInfoViewer, which
 * presents that data either through showInfo or, when asked with a flag, through showText.
 */
package com.lanbelor.releaseinfo.hpdconnect;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Release information.<br><br>[Project: HPDConnect]
 */
public class AppReleaseInfo
extends ReleaseInfo {

	/**
	 * The value is milliseconds since the epoch, and getBuildDate returns this same shared Date
	 * object, so a caller that changes it changes what every later call returns.
	 */
	private static Date		buildDate		= new Date(1777246113530L);
	
	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	private static String	project			= "HPDConnect";
	
	@Override
	public String getProject() {
		return project;
	}

	/**
	 * This text is kept separately from buildDate, and nothing in the code keeps the two in
	 * agreement.
	 */
	private static String	buildTimeStamp	= "2026-04-26T22:49:31Z";
	
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String	copyright		= "Example Vendor GmbH.";
	
	@Override
	public String getCopyright() {
		return copyright;
	}

	private static String	mail			= "office@vendor.example";
	
	@Override
	public String getMail() {
		return mail;
	}

	private static String	version			= "6.1.0";
	
	@Override
	public String getVersion() {
		return version;
	}

	private static String	company			= "Example Vendor GmbH.";
	
	@Override
	public String getCompany() {
		return company;
	}

	private static String	buildHost		= "build-host.example 203.0.113.10";
	
	@Override
	public String getBuildHost() {
		return buildHost;
	}

	private static String	buildNumber		= "812";
	
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String	home			= "http://www.vendor.example";
	
	@Override
	public String getHome() {
		return home;
	}

    public static void main(String args[])
    throws Exception {
    	JReleaseInfoViewer view;
    	// Only a first argument of exactly "-t" selects text output. No arguments, or anything
    	// else such as "-T", selects showInfo, and any later arguments are ignored.
    	if ( args.length == 0 || !args[0].equals("-t") ) {
        	view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();       		
    	}
    	else {
    		view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();        		
    	}
    }

}
