package com.lanbelor.releaseinfo.hpdsourceebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Release information for the application.
 */
public class AppReleaseInfo extends ReleaseInfo
{
  /**
   * All instances share this one Date object, and getBuildDate returns it as is.
   */
  private static Date buildDate = new Date(1742213154159L);

  /**
   * Every field is static, so each instance reports the same values.
   */
  public AppReleaseInfo()
  {
    super();
  }

  /** @return the build date of this source.
  */
  public Date getBuildDate()
  {
    return buildDate;
  }

  private static String project = "HpdSourceEBP";

  /** @return the project name of this source.
  */
  public String getProject()
  {
    return project;
  }

  /**
   * Nothing in this class keeps this text in step with buildDate.
   */
  private static String buildTimeStamp = "2025-03-17T11:51:09Z";

  /** @return the build time stamp of this source.
  */
  public String getBuildTimeStamp()
  {
    return buildTimeStamp;
  }

  private static String copyright = "Example Software Ltd.";

  /** @return the name of the copyright owner of this source.
  */
  public String getCopyright()
  {
    return copyright;
  }

  private static String mail = "office@company.example";

  /** @return the mail of this source.
  */
  public String getMail()
  {
    return mail;
  }

  private static String version = "TRUNK-SNAPSHOT";

  /** @return the version of this source.
  */
  public String getVersion()
  {
    return version;
  }

  private static String company = "Example Software Ltd.";

  /** @return the company of this source.
  */
  public String getCompany()
  {
    return company;
  }

  private static String buildHost = "build-host.example 203.0.113.187";

  /** @return the build host of this source.
  */
  public String getBuildHost()
  {
    return buildHost;
  }

  private static String buildNumber = "3128";

  /** @return the build number of this source.
  */
  public String getBuildNumber()
  {
    return buildNumber;
  }

  private static String home = "http://www.company.example";

  /** @return the home of this source.
  */
  public String getHome()
  {
    return home;
  }

  /**
   * Entry point to this class.
   *
   * @param args
   * if args[0] = -t the a text list of all info is shown.
   * @see JReleaseInfoViewer#showText()
   * @throws Exception
   */
  public static void main(String[] args) throws Exception
  {
    // The length check must come first, so a run with no arguments shows the info view instead of
    // failing on args[0]. Only an exact, case-sensitive "-t" selects the text list; any other
    // argument falls through to the info view.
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
