/*
 * Supplies fixed build metadata for this module to the ReleaseInfo base class. Each overridden
 * getter returns a private static field that is set when the class loads, and main hands the class
 * to JReleaseInfoViewer to display it.
 */
package com.lanbelor.releaseinfo.treatmentrelationshipservicegwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
  @Override
  public Date getBuildDate()
  {
    return AppReleaseInfo.buildDate;
  }
  /**
   * The long is milliseconds since the epoch, as the Date constructor expects.
   */
  static private Date buildDate = new Date(1728952139744L);


  @Override
  public String getProject()
  {
    return AppReleaseInfo.project;
  }
  static private String project = "TreatmentRelationshipServiceGwtModule";


  @Override
  public String getBuildTimeStamp()
  {
    return AppReleaseInfo.buildTimeStamp;
  }
  static private String buildTimeStamp = "2024-10-14T22:55:08Z";


  @Override
  public String getCopyright()
  {
    return AppReleaseInfo.copyright;
  }
  static private String copyright = "Example Vendor GmbH.";


  @Override
  public String getMail()
  {
    return AppReleaseInfo.mail;
  }
  static private String mail = "office@vendor.example";


  @Override
  public String getVersion()
  {
    return AppReleaseInfo.version;
  }
  static private String version = "6.1.0";


  @Override
  public String getCompany()
  {
    return AppReleaseInfo.company;
  }
  static private String company = "Example Vendor GmbH.";


  @Override
  public String getBuildHost()
  {
    return AppReleaseInfo.buildHost;
  }
  static private String buildHost = "buildhost.example 203.0.113.187";


  @Override
  public String getBuildNumber()
  {
    return AppReleaseInfo.buildNumber;
  }
  static private String buildNumber = "255";


  @Override
  public String getHome()
  {
    return AppReleaseInfo.home;
  }
  static private String home = "http://www.vendor.example";


  public static void main(String[] args) throws Exception
  {
    // With no arguments, or with a first argument other than exactly "-t", showInfo is used, while
    // "-t" switches to showText. Both branches build the viewer from the class object rather than
    // from an instance.
    if ( (args.length == 0) || !args[0].equals("-t") )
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
