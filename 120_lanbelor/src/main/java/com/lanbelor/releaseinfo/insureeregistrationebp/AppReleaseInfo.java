/*
 * Holds fixed release metadata for one build as static fields, each exposed through an instance
 * getter. The values are set once at class load and shared by all instances. Running main passes
 * this class, not an instance, to JReleaseInfoViewer for display.
 */
package com.lanbelor.releaseinfo.insureeregistrationebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo  {

    /**
     * Milliseconds since the epoch; every getBuildDate call returns this same mutable Date object.
     */
    private static Date buildDate = new Date (1579806767661L);
  public  Date getBuildDate(){return buildDate;}

private static String project = "InsureeRegistrationEBP";
  public  String getProject(){return project;}

/**
 * ISO-8601 UTC text stored separately from buildDate rather than derived from it.
 */
private static String buildTimeStamp = "2020-01-23T19:10:54Z";
  public  String getBuildTimeStamp(){return buildTimeStamp;}

private static  String copyright = "Example Software GmbH.";
  public  String getCopyright(){return copyright;}

private static  String mail = "office@examplesoftware.example";
  public  String getMail(){return mail;}

private static  String version = "5.4.0-SNAPSHOT";
  public  String getVersion(){return version;}

private static  String company = "Example Software GmbH.";
  public  String getCompany(){return company;}

private static String buildHost = "jenkins-slave 10.10.8.71";
  public  String getBuildHost(){return buildHost;}


private static String buildNumber = "1705";
public  String getBuildNumber(){return buildNumber;};



private static String home = "http://www.examplesoftware.example";
  public  String getHome(){return home;}

  public static void main (String args[]) throws Exception {
      JReleaseInfoViewer view;
    // The length check keeps args[0] from throwing on an empty array; only an exact "-t" selects
    // showText, and anything else opens showInfo.
    if ( (args.length != 0) && args[0].equals("-t")) {
      view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    } else {
      view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }

  }

}
