/*
 * Release metadata for this build, held in static fields and returned through the ReleaseInfo
 * getters; main prints it as text with JReleaseInfoViewer when called with "-t", and otherwise
 * calls showInfo.
 */
package com.lanbelor.releaseinfo.samlassertionloginebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * The build date is fixed as epoch milliseconds; it is stored separately from the string form
	 * returned by getBuildTimeStamp.
	 */
	private static Date buildDate = new Date(1742213173077l);
	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "SamlAssertionLoginEBP";
	@Override
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "2025-03-17T11:51:09Z";
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Vendor Software GmbH.";
	@Override
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@vendor.example";
	@Override
	public String getMail() {
		return mail;
	}

	private static String version = "TRUNK-SNAPSHOT";
	@Override
	public String getVersion() {
		return version;
	}

	private static String company = "Vendor Software GmbH.";
	@Override
	public String getCompany() {
		return company;
	}

	private static String buildHost = "build.vendor.example 203.0.113.10";
	@Override
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "3128";
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";
	@Override
	public String getHome() {
		return home;
	}
	
   /**
    * args[0] is read only when arguments exist, so a run with no arguments shows the info view;
    * the "-t" match is exact and case-sensitive.
    */
   public static void main(String args[]) throws Exception{  
       if(args.length!=0 && args[0].equals("-t")){
    		   JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
    		   view.showText();
       }
       else{
    	   JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
    	   view.showInfo();
       }
   }
}
