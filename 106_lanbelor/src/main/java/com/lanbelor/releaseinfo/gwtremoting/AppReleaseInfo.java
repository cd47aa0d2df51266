package com.lanbelor.releaseinfo.gwtremoting;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/*
 * Release information of this project.
 * 
 * Use this class for a command-line-main in order to access the
 * information about these classes
 * 
 */
public class AppReleaseInfo extends ReleaseInfo {

  /**
   * Milliseconds since the epoch, as Date(long) takes them; nothing here keeps this in step with
   * buildTimeStamp.
   */
  private static Date buildDate = new Date(1742213024414L);

  @Override
  public Date getBuildDate() {

    return buildDate;
  }

  private static String project = "GwtRemoting";

  @Override
  public String getProject() {

    return project;
  }

  /**
   * Kept as text apart from buildDate; the getters return these fields unchanged.
   */
  private static String buildTimeStamp = "2025-03-17T11:51:09Z";

  @Override
  public String getBuildTimeStamp() {

    return buildTimeStamp;
  }

  private static String copyright = "Example Software GmbH.";

  @Override
  public String getCopyright() {

    return copyright;
  }

  private static String mail = "office@examplesoftware.example";

  @Override
  public String getMail() {

    return mail;
  }

  private static String version = "TRUNK-SNAPSHOT";

  @Override
  public String getVersion() {

    return version;
  }

  private static String company = "Example Software GmbH.";

  @Override
  public String getCompany() {

    return company;
  }
  
  private static String buildHost = "build-host.example 203.0.113.187";

  @Override
  public String getBuildHost() {

    return buildHost;
  }

  private static String buildNumber = "3128";

  @Override
  public String getBuildNumber() {

    return buildNumber;
  }

  private static String home = "http://www.examplesoftware.example";

  @Override
  public String getHome() {

    return home;
  }

  /**
   * Shows the release information, as text if the first argument is "-t".
   * 
   * @param args A command-line-argument
   * @throws Exception Any exceptions
   */
  public static void main(String args[]) throws Exception {

    // The length check comes first, so an empty argument list falls through to the info view. Only
    // an exact "-t" selects text output.
    if ((args.length != 0) && args[0].equals("-t")) {

      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
  
      view.showText();
    } else {
    
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);

      view.showInfo();
    }
  }
}
