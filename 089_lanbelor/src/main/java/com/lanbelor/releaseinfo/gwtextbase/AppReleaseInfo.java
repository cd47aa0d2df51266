/*
 * Holds one build's release metadata as static constants and exposes each through an instance
 * getter on this ReleaseInfo subclass. Running main hands this class to JReleaseInfoViewer, which
 * then either shows the info or prints it as text.
 */
package com.lanbelor.releaseinfo.gwtextbase;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
  /**
   * The long is read as milliseconds since the epoch by the java.util.Date constructor.
   */
  private static Date buildDate = new Date(1613616005871L);
  public Date getBuildDate(){ return buildDate; };;

  private static String project = "GwtExtBase";
  public String getProject(){ return project; };;

  private static String buildTimeStamp = "2021-02-18T02:36:43Z";
  public String getBuildTimeStamp(){ return buildTimeStamp; };;

  private static String copyright = "Example Vendor Ltd.";
  public String getCopyright(){ return copyright; };;

  private static String mail = "office@vendor.example";
  public String getMail(){ return mail; };;

  private static String version = "5.4.0-SNAPSHOT";
  public String getVersion(){ return version; };;

  private static String company = "Example Vendor Ltd.";
  public String getCompany(){ return company; };;

  private static String buildHost = "jenkins-slave 10.10.8.71";
  public String getBuildHost(){ return buildHost; };;

  private static String buildNumber = "2188";
  public String getBuildNumber(){ return buildNumber; };;

  private static String home = "http://www.vendor.example";
  public String getHome(){ return home; };;

  public static void main(String[] args) throws Exception
  {
    // The check short-circuits, so args[0] is read only when an argument exists; only an exact,
    // case-sensitive "-t" selects text, so "-T" still opens showInfo.
    if( args.length == 0 || !args[0].equals("-t") )
    {
      // The viewer receives the class object, not an instance.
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
