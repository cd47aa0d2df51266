/*
 * Supplies fixed build metadata to a release-info framework through getters that each return one
 * static value. Every value is set once and never changes at run time. main opens a
 * JReleaseInfoViewer on this class. With no arguments, or when the first argument is anything
 * other than "-t", it calls showInfo. Only "-t" as the first argument selects showText. Both
 * branches build the viewer the same way and differ only in the final call.
 */
package com.lanbelor.releaseinfo.trsclientebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
  private static Date buildDate = new Date(1770632329974L);
  public Date getBuildDate() {  return buildDate; }

  private static String project = "TRSClientEBP";
  public String getProject() { return project; }

  private static String buildTimeStamp = "2026-02-09T10:18:08Z";
  public String getBuildTimeStamp() { return buildTimeStamp; }

  private static String copyright = "Example Vendor GmbH.";
  public String getCopyright() { return copyright; }

  private static String mail = "office@vendor.example";
  public String getMail() { return mail; }

  private static String version = "6.1.0";
  public String getVersion() { return version; }

  private static String company = "Example Vendor GmbH.";
  public String getCompany() { return company; }

  private static String buildHost = "buildhost.example 203.0.113.58";
  public String getBuildHost() { return buildHost; }

  private static String buildNumber = "1341";
  public String getBuildNumber() { return buildNumber; }

  private static String home = "http://www.vendor.example";
  public String getHome() { return home; }

  public static void main(String[] args) throws Exception {

    // The length test runs first, so args[0] is read only when at least one argument exists.
    if (((args.length == 0) || (!(args[0].equals("-t")))))
    {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
    else
    {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    }
  }
}
