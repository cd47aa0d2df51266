/*
 * Supplies fixed build and release details by overriding ReleaseInfo getters, each of which
 * returns a static field set at class load. Its main method opens a JReleaseInfoViewer on this
 * class, choosing text or info display from the first command-line argument.
 */
package com.lanbelor.releaseinfo.gwtmoduleclientconfiguration;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
  /**
   * The value is epoch milliseconds, and getBuildDate returns this one shared Date object itself.
   */
  private static Date buildDate = new Date (1742212543768L);
  public Date getBuildDate ()
  {
    return buildDate;
  }
  
  private static String project = "GwtModuleClientConfiguration";
  public String getProject ()
  {
    return project;
  }
  
  private static String buildTimeStamp = "2025-03-17T11:51:09Z";
  public String getBuildTimeStamp ()
  {
    return buildTimeStamp;
  }
  
  private static String copyright = "Example Company";
  public String getCopyright ()
  {
    return copyright;
  }
  
  private static String mail = "office@company.example";
  public String getMail ()
  {
    return mail;
  }
  
  private static String version = "TRUNK-SNAPSHOT";
  public String getVersion ()
  {
    return version;
  }
  
  private static String company = "Example Company";
  public String getCompany ()
  {
    return company;
  }
  
  private static String buildHost = "build-host.example 203.0.113.187";
  public String getBuildHost ()
  {
    return buildHost;
  }
  
  private static String buildNumber = "3128";
  public String getBuildNumber ()
  {
    return buildNumber;
  }
  
  private static String home = "http://www.company.example";
  public String getHome ()
  {
    return home;
  }
  
  public static void main (String args [])
    throws Exception
  {
    // Checking the length first keeps args[0] from being read on an empty array. Only an exact,
    // case-sensitive "-t" selects text output, and extra arguments are ignored.
    if (args.length != 0 && args [0].equals ("-t"))
    {
      // The viewer is given the class object rather than an instance.
      JReleaseInfoViewer view = new JReleaseInfoViewer (AppReleaseInfo.class);
      view.showText ();
    }
    else
    {
      // With no arguments or any first argument other than "-t", control falls here to showInfo.
      JReleaseInfoViewer view = new JReleaseInfoViewer (AppReleaseInfo.class);
      view.showInfo ();
    }
  }
}
