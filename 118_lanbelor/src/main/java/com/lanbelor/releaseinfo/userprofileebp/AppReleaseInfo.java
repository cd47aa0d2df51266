/*
 * Supplies fixed release metadata for one project by overriding each ReleaseInfo getter to return
 * a constant held in a static field. Its main method passes this class to JReleaseInfoViewer and,
 * depending on the first argument, asks the viewer for either a text or an info display.
 */
package com.lanbelor.releaseinfo.userprofileebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{

  /**
   * Built from a millisecond epoch count; getBuildDate returns this one shared Date instance
   * rather than a new one per call.
   */
  private static Date buildDate = new Date(1579267296563L);

  @Override
  public Date getBuildDate()
  {
    return buildDate;
  }


  private static String project = "UserProfileEBP";

  @Override
  public String getProject()
  {
    return project;
  }


  private static String buildTimeStamp = "2020-01-17T13:07:42Z";

  @Override
  public String getBuildTimeStamp()
  {
    return buildTimeStamp;
  }


  private static String copyright = "Example Vendor Corp.";

  @Override
  public String getCopyright()
  {
    return copyright;
  }


  private static String mail = "office@vendor.example";

  @Override
  public String getMail()
  {
    return mail;
  }


  private static String version = "5.4.0-SNAPSHOT";

  @Override
  public String getVersion()
  {
    return version;
  }


  private static String company = "Example Vendor Corp.";

  @Override
  public String getCompany()
  {
    return company;
  }


  private static String buildHost = "jenkins-slave 10.10.8.71";

  @Override
  public String getBuildHost()
  {
    return buildHost;
  }


  /**
   * Kept as a string, so getBuildNumber returns text rather than a numeric value.
   */
  private static String buildNumber = "1700";

  @Override
  public String getBuildNumber()
  {
    return buildNumber;
  }


  private static String home = "http://www.vendor.example";

  @Override
  public String getHome()
  {
    return home;
  }


  public static void main(String[] args) throws Exception
  {

    // Checking args.length first stops args[0] from being read when no arguments are given; only a
    // first argument of exactly -t picks showText, and anything else, including no arguments,
    // falls to showInfo.
    if (args.length != 0 && args[0].equals("-t")) {

      // Both branches build the viewer the same way and differ only in which show method they
      // call.
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();

    } else {

      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();

    }
  }
}
