/*
 * Supplies fixed release metadata for the EmailEBP project by overriding each ReleaseInfo getter
 * to return a static constant. Its main method passes this class to JReleaseInfoViewer, which
 * shows the metadata in a window or as text.
 */
package com.lanbelor.releaseinfo.emailebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * The Date is built from epoch milliseconds, and getBuildDate returns this one shared
	 * instance, so a caller that mutates it changes the value every later caller sees.
	 */
	private static Date buildDate = new Date(1580376624101L) ; 
	@Override
	public Date getBuildDate() {
	  return buildDate ;
	}

	private static String project = "EmailEBP" ; 
	@Override
	public String getProject() {
	  return project ;
	}

	private static String buildTimeStamp = "2020-01-30T09:06:56Z" ; 
	@Override
	public String getBuildTimeStamp() {
	  return buildTimeStamp ;
	}

	private static String copyright = "Example Vendor GmbH." ; 
	@Override
	public String getCopyright() {
	  return copyright ;
	}

	private static String mail = "office@example-vendor.example" ; 
	@Override
	public String getMail() {
	  return mail ;
	}

	private static String version = "5.4.0-SNAPSHOT" ; 
	@Override
	public String getVersion() {
	  return version ;
	}

	private static String company = "Example Vendor GmbH." ; 
	@Override
	public String getCompany() {
	  return company ;
	}

	private static String buildHost = "jenkins-slave 10.10.8.71" ; 
	@Override
	public String getBuildHost() {
	  return buildHost ;
	}

	private static String buildNumber = "1716" ; 
	@Override
	public String getBuildNumber() {
	  return buildNumber ;
	}

	private static String home = "http://www.example-vendor.example" ; 
	@Override
	public String getHome() {
	  return home ;
	}

 /**
 * Shows the release info; with "-t" as first argument it is shown as text.
 */
public static void main(String[] args) throws Exception {
    
    // The length check comes first so the short-circuiting OR never reads args[0] from an empty
    // array. Any first argument other than exactly "-t", such as "-T", opens the window view.
    if (
	(args.length == 0) ||
	(!args[0].equals("-t")) 
      ) {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class) ;
      view.showInfo() ;
    }
    else {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class) ;
      view.showText() ;
    }
  }


}
