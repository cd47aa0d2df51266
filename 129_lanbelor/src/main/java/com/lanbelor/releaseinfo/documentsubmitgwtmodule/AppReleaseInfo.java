/*
 * Holds fixed release data for the document-submit GWT module in static fields, each read through
 * a matching instance getter. main hands this class to JReleaseInfoViewer to show the data, in one
 * of two ways picked by the command-line arguments.
 */
package com.lanbelor.releaseinfo.documentsubmitgwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
  /**
   * Built from a fixed count of milliseconds since the epoch; the getter returns this same mutable
   * Date, so a change by one caller is seen by all later callers.
   */
  private static  Date buildDate = new Date(1728947975010L);

  public Date getBuildDate() { return buildDate; }



  private static  String project = "DocumentSubmitGwtModule";

  public String getProject() { return project; }



  private static  String buildTimeStamp = "2024-10-14T22:55:08Z";

  public String getBuildTimeStamp() { return buildTimeStamp; }



  private static  String copyright = "Examplesoft GmbH.";

  public String getCopyright() { return copyright; }



  private static  String mail = "office@examplesoft.example";

  public String getMail() { return mail; }



  private static  String version = "6.1.0";

  public String getVersion() { return version; }



  private static  String company = "Examplesoft GmbH.";

  public String getCompany() { return company; }



  private static  String buildHost = "buildhost.example 203.0.113.10";

  public String getBuildHost() { return buildHost; }



  private static  String buildNumber = "255";

  public String getBuildNumber() { return buildNumber; }



  private static  String home = "http://www.examplesoft.example";

  public String getHome() { return home; }



  public static void main (String[] args)
  throws Exception
  {
    JReleaseInfoViewer view = null;

    // The match is exact and case-sensitive, so no arguments, "-T" or "--t" all lead to showInfo.
    // Only "-t" as the first argument leads to showText, and any further arguments are ignored.
    if ((args.length == 0) || (!args[0].equals("-t")))
    {
      view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    } else 
    {
      view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    }
  }
}
