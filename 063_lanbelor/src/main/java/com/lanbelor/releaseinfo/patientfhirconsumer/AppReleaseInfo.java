/*
 * Supplies fixed build and vendor metadata for the patient FHIR consumer through the ReleaseInfo
 * accessors, and shows it through JReleaseInfoViewer when run directly. Every value sits in a
 * private static field that its getter returns unchanged, so all instances report the same data.
 */
package com.lanbelor.releaseinfo.patientfhirconsumer;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
  /**
   * The build time is kept both as this Date and as text in buildTimeStamp; the two are separate
   * fields and neither is computed from the other.
   */
  private static Date buildDate = new Date(1742212909330L);
  
  @Override
  public Date getBuildDate() {
    return buildDate;
  }

  private static String project = "PatientFhirConsumer";
  
  @Override
  public String getProject() {
    return project;
  }

  private static String buildTimeStamp = "2025-03-17T11:51:09Z";
  
  @Override
  public String getBuildTimeStamp() {
    return buildTimeStamp;
  }

  private static String copyright = "Examplesoft GmbH.";
  
  @Override
  public String getCopyright() {
    return copyright;
  }

  private static String mail = "office@examplesoft.example";
  
  @Override
  public String getMail() {
    return mail;
  }

  private static String version = "TRUNK-SNAPSHOT";
  
  @Override
  public String getVersion() {
    return version;
  }

  private static String company = "Examplesoft GmbH.";
  
  @Override
  public String getCompany() {
    return company;
  }

  private static String buildHost = "build01.example 203.0.113.187";
  
  @Override
  public String getBuildHost() {
    return buildHost;
  }

  private static String buildNumber = "3128";
  
  @Override
  public String getBuildNumber() {
    return buildNumber;
  }

  private static String home = "http://www.examplesoft.example";
  
  @Override
  public String getHome() {
    return home;
  }

  public static void main(String[] args) throws Exception {
    // Only a first argument of exactly -t selects showText; no arguments or any other first
    // argument selects showInfo, and later arguments are ignored.
    if (args.length == 0 ||
        !args[0].equals("-t")) {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
    else {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    }
  }
}
