/*
 * Supplies fixed release metadata for one project by overriding ReleaseInfo getters, each
 * returning a static value set when the class loads. The main method passes the class itself to
 * JReleaseInfoViewer and shows the details either as text or through showInfo.
 */
package com.lanbelor.releaseinfo.hpdconsumerebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Held as milliseconds since the epoch; every call returns this same shared Date object.
	 */
	private static Date buildDate = new Date(1742213146571L);
	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "HpdConsumerEBP";
  @Override
  public String getProject() {
    return project;
  }  

	/**
	 * Kept separately from buildDate as a ready-made text form of the build time.
	 */
	private static String buildTimeStamp = "2025-03-17T11:51:09Z";
	@Override
	public String getBuildTimeStamp () {
		return buildTimeStamp;
	}

  private static String copyright = "Example Corp.";
  @Override
  public String getCopyright() {
    return copyright;
  }  

  private static String mail = "contact@examplecorp.example";
  @Override
  public String getMail() {
    return mail;
  }  

	private static String version = "TRUNK-SNAPSHOT";
  @Override
  public String getVersion() {
    return version;
  }  

  private static String company = "Example Corp.";
  @Override
  public String getCompany() {
    return company;
  }  

	private static String buildHost = "buildhost.example 203.0.113.10";
	@Override
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "3128";
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.examplecorp.example";
	@Override
	public String getHome() {
		return home;
	}

  public static void main ( String[] args ) throws Exception {
    // Only an exact first argument of -t selects text output; no arguments or anything else falls
    // through to showInfo. The length check keeps args[0] from throwing on an empty array.
    if (args.length != 0 && args[0].equals("-t")) {
  		JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
  		view.showText();
    } else {
  		JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
  		view.showInfo();
    }
  }

}
