/*
 * Holds fixed release metadata for the module in static fields, each read through an instance
 * getter; main passes this class to JReleaseInfoViewer, which shows the values as text or as an
 * info view.
 */
package com.lanbelor.releaseinfo.hpdpractitionersearchgwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;

public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo
{
  /**
   * Stored as milliseconds since the epoch, separate from the string timestamp below.
   */
  static private java.util.Date buildDate = new java.util.Date(1618625383186L);
  public java.util.Date getBuildDate() { return buildDate; }
  static private String project = "HpdPractitionerSearchGwtModule";
  public String getProject() { return project; }
  static private String buildTimeStamp = "2021-04-17T01:36:09Z";
  public String getBuildTimeStamp() { return buildTimeStamp; }
  static private String copyright = "Example Vendor GmbH.";
  public String getCopyright() { return copyright; }
  static private String mail = "office@vendor.example";
  public String getMail() { return mail; }
  static private String version = "5.4.0-SNAPSHOT";
  public String getVersion() { return version; }
  static private String company = "Example Vendor GmbH.";
  public String getCompany() { return company; }
  static private String buildHost = "jenkins-slave 203.0.113.71";
  public String getBuildHost() { return buildHost; }
  static private String buildNumber = "2263";
  public String getBuildNumber() { return buildNumber; }
  static private String home = "http://www.vendor.example";
  public String getHome() { return home; }

  /**
   * The main method.
   * For testing the release info and starting an info dialog alone.
   * @param args given arguments
   */
  public static void main(String[] args) throws Exception
  {
    // The length check runs first, so an empty argument list never reaches args[0]; only an exact
    // first argument of -t selects text output.
    if ((args.length != 0) && args[0].equals("-t"))
    {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    }
    else
    {
      // No arguments, or any first argument other than -t, opens the info view.
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }
}
