/*
 * Supplies fixed release metadata to the ReleaseInfo base class through overridden getters, each
 * returning a private static constant. A command-line entry point hands this class to a
 * JReleaseInfoViewer and picks the view from the first argument.
 */
package com.lanbelor.releaseinfo.patienttracegwtmoduleebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

public class AppReleaseInfo extends ReleaseInfo {

  public AppReleaseInfo() {
  }

  /**
   * Built once from a fixed millisecond count, so every getBuildDate call returns the same shared
   * Date object, and a caller that mutates it changes what later calls see.
   */
  private static java.util.Date buildDate = new java.util.Date(1705421352166L);
  @Override
  public java.util.Date getBuildDate() {
    return buildDate;
  }

  private static String project = "PatientTraceGwtModuleEBP";
  @Override
  public String getProject() {
    return project;
  }

  private static String buildTimeStamp = "2024-01-16T15:56:11Z";
  @Override
  public String getBuildTimeStamp() {
    return buildTimeStamp;
  }

  private static String copyright = "Example Vendor GmbH.";
  @Override
  public String getCopyright() {
    return copyright;
  }

  private static String mail = "office@vendor.example";
  @Override
  public String getMail() {
    return mail;
  }

  private static String version = "6.0.0";
  @Override
  public String getVersion() {
    return version;
  }

  private static String company = "Example Vendor GmbH.";
  @Override
  public String getCompany() {
    return company;
  }

  private static String buildHost = "build-host.example 172.31.14.225";
  @Override
  public String getBuildHost() {
    return buildHost;
  }

  private static String buildNumber = "1355";
  @Override
  public String getBuildNumber() {
    return buildNumber;
  }

  private static String home = "http://www.vendor.example";
  @Override
  public String getHome() {
    return home;
  }

  public static void main(String[] args) throws Exception {
    // The length check runs first so an empty argument list takes the else branch instead of
    // throwing on args[0]; only an exact "-t" selects showText.
    if ((args.length != 0) && args[0].equals("-t")) {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    } else {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }
}
