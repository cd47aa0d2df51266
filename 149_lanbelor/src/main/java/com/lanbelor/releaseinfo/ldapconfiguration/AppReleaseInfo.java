/*
 * Reports fixed release metadata for one project through instance getters on a ReleaseInfo
 * subclass. Each value is held in a private static field set when the class loads, so every
 * instance returns the same data. main hands the class to JReleaseInfoViewer and picks text or
 * info output from the first argument.
 */
package com.lanbelor.releaseinfo.ldapconfiguration;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{



  /**
   * Kept as a Date built from epoch milliseconds, separate from the timestamp string below;
   * nothing in this class keeps the two in agreement.
   */
  private static Date buildDate = new java.util.Date(1742212498984L);
  public Date getBuildDate()
  {
    return buildDate;
  }

  private static String project = "LdapConfiguration";
  public String getProject()
  {
    return project;
  }

  private static String buildTimeStamp = "2025-03-17T11:51:09Z";
  public String getBuildTimeStamp()
  {
    return buildTimeStamp;
  }

  private static String copyright = "Example Vendor GmbH.";
  public String getCopyright()
  {
    return copyright;
  }

  private static String mail = "office@vendor.example";
  public String getMail()
  {
    return mail;
  }

  private static String version = "TRUNK-SNAPSHOT";
  public String getVersion()
  {
    return version;
  }

  private static String company = "Example Vendor GmbH.";
  public String getCompany()
  {
    return company;
  }

  private static String buildHost = "buildhost.example 203.0.113.187";
  public String getBuildHost()
  {
    return buildHost;
  }

  private static String buildNumber = "3128";
  public String getBuildNumber()
  {
    return buildNumber;
  }

  private static String home = "http://www.vendor.example";
  public String getHome()
  {
    return home;
  }

  public static void main(String[] args) throws Exception
  {

    // The length check runs first, so an empty argument list reaches the else branch without
    // indexing args[0]. Only an exact "-t" selects text output; "-T" or "--t" shows the info view
    // instead.
    if (args.length != 0 && args[0].equals("-t"))
    {
      // The viewer is given the class object, not an instance.
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    }
    else
    {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }


  }

}
