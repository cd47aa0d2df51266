/*
 * Supplies fixed build and project metadata to the release-info framework, with each ReleaseInfo
 * getter returning its own static field. The main method passes this class to JReleaseInfoViewer
 * and picks a text display or the default display from the command line.
 */
package com.lanbelor.releaseinfo.forwardqueuegwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
  /**
   * Epoch milliseconds, set independently of buildTimeStamp, so nothing keeps the two in step.
   */
  private static Date buildDate = new Date(1742213083269L);

  @Override
  public Date getBuildDate() {
    return buildDate;
  }

  private static String project = "ForwardQueueGwtModule";

  @Override
  public String getProject() {
    return project;
  }

  private static String buildTimeStamp = "2025-03-17T11:51:09Z";

  @Override
  public String getBuildTimeStamp() {
    return buildTimeStamp;
  }

  private static String copyright = "Example Company Ltd.";

  @Override
  public String getCopyright() {
    return copyright;
  }

  private static String mail = "office@company.example";

  @Override
  public String getMail() {
    return mail;
  }

  private static String version = "TRUNK-SNAPSHOT";

  @Override
  public String getVersion() {
    return version;
  }

  private static String company = "Example Company Ltd.";

  @Override
  public String getCompany() {
    return company;
  }

  private static String buildHost = "buildhost.example 172.31.0.187";

  @Override
  public String getBuildHost() {
    return buildHost;
  }

  private static String buildNumber = "3128";

  @Override
  public String getBuildNumber() {
    return buildNumber;
  }

  private static String home = "http://www.company.example";

  @Override
  public String getHome() {
    return home;
  }

  public static void main(String[] args) throws Exception {
    // The length check comes first, so a run with no arguments falls through to showInfo instead
    // of failing on args[0]. Only an exact -t as the first argument selects text output, and any
    // later arguments are ignored.
    if (args.length != 0 && args[0].equals("-t")) {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    } else {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }
}
