/*
 * Holds fixed build metadata for this module and shows it from the command line. Each getter
 * returns a static value set at build time, and main passes this class to the viewer.
 */
package com.lanbelor.releaseinfo.hpdorganizationeditgwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
  /**
   * Milliseconds since the Unix epoch, as java.util.Date expects.
   */
  private static Date buildDate = new Date(1618624627660L);
  public Date getBuildDate() {
    return buildDate;
  }

  private static String project = "HpdOrganizationEditGwtModule";
  public String getProject() {
    return project;
  }

  /**
   * The same build time as an ISO 8601 UTC string.
   */
  private static String buildTimeStamp = "2021-04-17T01:36:09Z";
  public String getBuildTimeStamp() {
    return buildTimeStamp;
  }

  private static String copyright = "Example Vendor GmbH.";
  public String getCopyright() {
    return copyright;
  }

  private static String mail = "office@vendor.example";
  public String getMail() {
    return mail;
  }

  private static String version = "5.4.0-SNAPSHOT";
  public String getVersion() {
    return version;
  }

  private static String company = "Example Vendor GmbH.";
  public String getCompany() {
    return company;
  }

  private static String buildHost = "jenkins-slave 10.10.8.71";
  public String getBuildHost() {
    return buildHost;
  }

  private static String buildNumber = "2263";
  public String getBuildNumber() {
    return buildNumber;
  }

  private static String home = "http://www.vendor.example";
  public String getHome() {
    return home;
  }
  /**
   * With -t as the first argument the viewer calls showText; with any other argument, or none, it
   * calls showInfo.
   */
  public static void main(String[] args) throws Exception {
    // The length check runs first, so an empty argument list never reaches args[0].
    if((args.length != 0) && args[0].equals("-t")) {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    } else {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }
}
