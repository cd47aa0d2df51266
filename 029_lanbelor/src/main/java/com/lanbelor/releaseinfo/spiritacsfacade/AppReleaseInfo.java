/*
 * Holds fixed build metadata for the SpiritACSFacade project in static fields, each read by a
 * matching instance getter. The main method shows this data through JReleaseInfoViewer, in a
 * window by default or as text when the first argument is exactly "-t".
 */
package com.lanbelor.releaseinfo.spiritacsfacade;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
  /**
   * Stored as epoch milliseconds; getBuildDate hands out this one shared mutable Date, not a copy.
   */
  private static Date buildDate = new Date(1757076895754L);

  public Date getBuildDate()
  {
    return buildDate;
  }

  private static String project = "SpiritACSFacade";

  public String getProject()
  {
    return project;
  }

  /**
   * Kept as a UTC string apart from buildDate; nothing in this class keeps the two in step.
   */
  private static String buildTimeStamp = "2025-09-05T12:54:44Z";

  public String getBuildTimeStamp()
  {
    return buildTimeStamp;
  }

  private static String copyright = "Example Vendor Inc.";

  public String getCopyright()
  {
    return copyright;
  }

  private static String mail = "office@vendor.example";

  public String getMail()
  {
    return mail;
  }

  private static String version = "6.1.0";

  public String getVersion()
  {
    return version;
  }

  private static String company = "Example Vendor Inc.";

  public String getCompany()
  {
    return company;
  }

  /**
   * Holds a host name and an address in one space-separated string.
   */
  private static String buildHost = "build-host.example 203.0.113.10";

  public String getBuildHost()
  {
    return buildHost;
  }

  /**
   * Kept as a String and never parsed here.
   */
  private static String buildNumber = "520";

  public String getBuildNumber()
  {
    return buildNumber;
  }

  private static String home = "http://www.vendor.example";

  public String getHome()
  {
    return home;
  }

  public static void main(String[] args)
    throws Exception
  {
    // The length check runs first, so args[0] is only read when present. No arguments or "-x" open
    // the window, and "-t" prints text. The comparison is case-sensitive, so "-T" still opens the
    // window.
    if ((args.length == 0) || (!args[0].equals("-t"))) {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);

      view.showInfo();
    } else {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);

      view.showText();
    }
  }
}
