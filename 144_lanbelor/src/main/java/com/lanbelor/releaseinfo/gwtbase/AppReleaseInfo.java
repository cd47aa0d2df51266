/*
 * Supplies fixed release metadata for the ReleaseInfo base type. Each getter returns a private
 * static field, so every instance reports the same values. The main method passes this class to
 * JReleaseInfoViewer and picks one of two display calls based on the first argument.
 */
package com.lanbelor.releaseinfo.gwtbase;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

  /**
   * Given as epoch milliseconds. The getter hands back this one shared Date object rather than a
   * new one on each call.
   */
  private static Date buildDate = new Date(1742212510067L);

  @Override
  public Date getBuildDate() {
    return buildDate;
  }

  private static String project = "GwtBase";

  @Override
  public String getProject() {
    return project;
  }

  /**
   * Stored as its own UTC text value, separate from buildDate; nothing in this class keeps the two
   * in step.
   */
  private static String buildTimeStamp = "2025-03-17T11:51:09Z";

  @Override
  public String getBuildTimeStamp() {
    return buildTimeStamp;
  }

  private static String copyright = "Example Company GmbH.";

  @Override
  public String getCopyright() {
    return copyright;
  }

  private static String mail = "office@company.example";

  @Override
  public String getMail() {
    return mail;
  }

  private static String version = "TRUNK-SNAPSHOT";

  @Override
  public String getVersion() {
    return version;
  }

  private static String company = "Example Company GmbH.";

  @Override
  public String getCompany() {
    return company;
  }

  private static String buildHost = "build-host.example 203.0.113.10";

  @Override
  public String getBuildHost() {
    return buildHost;
  }

  private static String buildNumber = "3128";

  @Override
  public String getBuildNumber() {
    return buildNumber;
  }

  private static String home = "http://www.company.example";

  @Override
  public String getHome() {
    return home;
  }

  public static void main(String[] args) throws Exception {
    // The length check comes first so an empty array is never indexed. No arguments, "-T", or "-t"
    // placed after another argument all take the showInfo path.
    if (args.length == 0 || !args[0].equals("-t")) {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    } else {
      // "-t" prints the release info as text instead of showing the viewer
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    }
  }
}
