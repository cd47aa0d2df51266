/*
 * Supplies fixed release details (project, version, build number and time, host, vendor and
 * contact data) to the ReleaseInfo base class, with each getter overriding a base method to return
 * a private static constant. The main method passes this class to JReleaseInfoViewer to show the
 * details.
 */
package com.lanbelor.releaseinfo.hl7v2bridgeserver;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Application release information.
 */
public class AppReleaseInfo extends ReleaseInfo
{
  @Override
  public Date getBuildDate()
  {
    return buildDate;
  }
  /**
   * Milliseconds since the epoch; it is stored separately from buildTimeStamp, and nothing here
   * keeps the two in agreement.
   */
  private static Date buildDate = new Date(1580376092351L) ;

  @Override
  public String getProject()
  {
    return project;
  }
  private static String project = "HL7V2BridgeServer" ;

  @Override
  public String getBuildTimeStamp()
  {
    return buildTimeStamp;
  }
  private static String buildTimeStamp = "2020-01-30T09:06:56Z" ;

  @Override
  public String getCopyright()
  {
    return copyright;
  }
  private static String copyright = "Example Company Ltd." ;

  @Override
  public String getMail()
  {
    return mail;
  }
  private static String mail = "office@company.example" ;

  @Override
  public String getVersion()
  {
    return version;
  }
  private static String version = "5.4.0-SNAPSHOT" ;

  @Override
  public String getCompany()
  {
    return company;
  }
  private static String company = "Example Company Ltd." ;

  @Override
  public String getBuildHost()
  {
    return buildHost;
  }
  private static String buildHost = "buildhost.example 10.10.8.71" ;

  @Override
  public String getBuildNumber()
  {
    return buildNumber;
  }
  private static String buildNumber = "1716" ;

  @Override
  public String getHome()
  {
    return home;
  }
  private static String home = "http://www.company.example" ;


  /**
   * Shows the release information; with "-t" it is printed as text.
   */
  public static void main(String[] args) throws Exception
  {
    // The length check runs first so an empty argument list cannot index args[0]. The match is
    // case-sensitive, and any other first argument takes the showInfo branch.
    if (args.length != 0 && args[0].equals("-t"))
    {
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
