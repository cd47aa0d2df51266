/*
 * Supplies fixed build and release metadata for the HL7V2TRSXPID project by overriding each
 * ReleaseInfo getter to return a private static constant, and offers a main that shows it through
 * JReleaseInfoViewer.
 */
package com.lanbelor.releaseinfo.hl7v2trsxpid;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
  /**
   * Build time held as epoch milliseconds; it and the buildTimeStamp string are separate constants
   * and neither is derived from the other here.
   */
  private static Date buildDate = new Date(1762246869974L);

  @Override
  public Date getBuildDate() {
    return buildDate;
  }

  private static String project = "HL7V2TRSXPID";

  @Override
  public String getProject() {
    return project;
  }

  private static String buildTimeStamp = "2025-11-04T08:58:11Z";

  @Override
  public String getBuildTimeStamp() {
    return buildTimeStamp;
  }

  private static String copyright = "Example Vendor GmbH.";

  @Override
  public String getCopyright() {
    return copyright;
  }

  private static String mail = "office@vendor.example";

  @Override
  public String getMail() {
    return mail;
  }

  private static String version = "6.1.0";

  @Override
  public String getVersion() {
    return version;
  }

  private static String company = "Example Vendor GmbH.";

  @Override
  public String getCompany() {
    return company;
  }

  private static String buildHost = "build-host.example 203.0.113.10";

  @Override
  public String getBuildHost() {
    return buildHost;
  }

  private static String buildNumber = "1184";

  @Override
  public String getBuildNumber() {
    return buildNumber;
  }

  private static String home = "http://www.vendor.example";

  @Override
  public String getHome() {
    return home;
  }

  /**
   * An exact first argument of -t prints the text form via showText; no arguments or any other
   * first argument opens showInfo. args.length is tested first so an empty array never reaches
   * args[0].
   */
  public static void main(String[] args) throws Exception
  {
    JReleaseInfoViewer view;
    if(args.length != 0 && args[0].equals("-t")) {
      view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    } else {
      view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }
}
