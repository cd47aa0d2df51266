package com.lanbelor.releaseinfo.careproviderlocatorgwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Release metadata kept as static values; each getter returns its field unchanged.
 */
public class AppReleaseInfo extends ReleaseInfo {

  /**
   * Epoch milliseconds. getBuildDate returns this one shared Date, so callers must not modify it,
   * or every later caller sees the change.
   */
  private static Date buildDate = new Date(1579884128524L);
  @Override
  public Date getBuildDate() {
    return buildDate;
  }
  
  /** Gets the project from which this release info was generated.
   * @return The project, from which the release info was generated.
   */
  private static String project = "CareProviderLocatorGwtModule";

  @Override
  public String getProject() {
    return project;
  }

  /** Gets the time stamp that locates the build in time.
   * @return The time stamp is a UTC string: yyyy-MM-dd'T'HH:mm:ss'Z'
   */
  private static String buildTimeStamp = "2020-01-24T16:37:41Z";
  @Override
  public String getBuildTimeStamp() {
    return buildTimeStamp;
  }
 
  /**
   * @return The declaration of the copy right.
   */
  private static String copyright = "Example Vendor GmbH.";

  @Override
  public String getCopyright() {
    return copyright;
  }
  /**
   * @return The mail address of the project.
   */
  private static String mail = "office@vendor.example";

  @Override
  public String getMail() {
    return mail;
  }
  /**
   * @return The version of the project.
   */
  private static String version = "5.4.0-SNAPSHOT";

  @Override
  public String getVersion() {
    return version;
  }
  /**
   * @return The company of the project.
   */
  private static String company = "Example Vendor GmbH.";

  @Override
  public String getCompany() {
    return company;
  }
  /**
   * @return The host of OS where the build was created.
   */
  private static String buildHost = "jenkins-slave 10.10.8.71";

  @Override
  public String getBuildHost() { return buildHost; }

  /**
   * @return The number of the build 
   */
  private static String buildNumber = "1707";

  @Override
  public String getBuildNumber() {
    return buildNumber;
  }

  /**
   * @return The home url of the project
   */
  private static String home = "http://www.vendor.example";

  @Override
  public String getHome() {
    return home;
  }

  /**
   * For testing purpose only.
   * @param args Shows the SFW release ino of this component
   * @throws Exception Every thing can go "wrong"
   */
  public static void main(String[] args) throws Exception{
    // The length check keeps args[0] from throwing on an empty array; with no arguments or
    // anything other than "-t", the info view is shown instead of the text output.
    if( 0 != args.length && args[0].equals("-t") ){
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    }else{
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }
}
