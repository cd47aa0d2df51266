/*
 * Supplies fixed release metadata for one project by overriding ReleaseInfo getters, each
 * returning a private static constant, and offers a main entry point that passes this class to
 * JReleaseInfoViewer for display. The values never change at runtime.
 */
package com.lanbelor.releaseinfo.patientgwtbase;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
  /**
   * Milliseconds since the epoch; being static, one Date object is shared by every instance and
   * returned as is by getBuildDate.
   */
  private static Date buildDate = new Date(1735602813832L);

  @Override
  public Date getBuildDate() {
    return buildDate;
  }

  private static String project = "PatientGwtBase";
  @Override
  public String getProject() {
    return project;
  }

  /**
   * Kept as its own string; nothing in this class derives it from buildDate or checks that the two
   * agree.
   */
  private static String buildTimeStamp = "2024-12-30T23:49:13Z";
  @Override
  public String getBuildTimeStamp() {
    return buildTimeStamp;
  }

  private static String copyright = "Acme Software GmbH.";
  @Override
  public String getCopyright() {
    return copyright;
  }

  private static String mail = "office@acme-software.example";
  @Override
  public String getMail() {
    return mail;
  }

  private static String version = "6.1.0";
  @Override
  public String getVersion() {
    return version;
  }

  private static String company = "Acme Software GmbH.";
  @Override
  public String getCompany() {
    return company;
  }

  private static String buildHost = "build.acme-software.example 203.0.113.10";
  @Override
  public String getBuildHost() {
    return buildHost;
  }

  private static String buildNumber = "331";
  @Override
  public String getBuildNumber() {
    return buildNumber;
  }

  private static String home = "http://www.acme-software.example";
  @Override
  public String getHome() {
    return home;
  }

  public static void main(String[] args) throws Exception {
    // The length check comes first, so running with no arguments never reads args[0] and falls
    // through to the dialog; any other first argument, and anything after -t, is ignored.
    if(args.length != 0 && args[0].equals("-t")){
      // text-only-mode
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    }else {
      // show dialog
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }
}
