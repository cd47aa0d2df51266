package com.lanbelor.releaseinfo.transactionlogebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Fixed release metadata for this project. Every getter returns a static value, so all instances
 * report the same data.
 */
public class AppReleaseInfo extends ReleaseInfo{
  // Echtes gebäude Unix Timstamp 
  private static Date buildDate = new Date(1742213031449l);
  @Override
  public Date getBuildDate(){
    // The same mutable Date instance is returned on every call, so a change one caller makes to it
    // is seen by all later callers.
    return buildDate;
  }
  // Name des Projektes. Interne Projektbezeichnung
  private static String project = "TransactionlogEBP";
  @Override
  public String getProject(){ return project; }
  // Build Date als String
  private static String buildTimeStamp = "2025-03-17T11:51:09Z";
  @Override
  public String getBuildTimeStamp(){ return buildTimeStamp; }
  // Copyright Info
  private static String copyright = "Example Vendor GmbH.";
  @Override
  public String getCopyright(){ return copyright; }
  // Mail Adresse für Support
  private static String  mail = "office@vendor.example";
  @Override
  public String getMail(){ return mail; }
  // Version mit Buildnummer
  private static String version = "TRUNK-SNAPSHOT";
  @Override
  public String getVersion(){ return version; }  
  // Company name
  private static String company = "Example Vendor GmbH.";
  @Override
  public String getCompany(){ return company; }
  // Host auf dem das Projekt gebaut wurde
  private static String buildHost = "buildhost.example 203.0.113.187";
  @Override
  public String getBuildHost(){ return buildHost; }
  // Build Number 
  private static String buildNumber = "3128";
  @Override
  public String getBuildNumber(){ return buildNumber; }
  // Home Page 
  private static String home = "http://www.vendor.example";
  @Override
  public String getHome(){ return home; }
  //******************************************************************************************************************************************
  // Show ReleaseInfo entweder mit den Aufruf mit dem Parameter -t geht die Textform raus ohne Dialog
  //******************************************************************************************************************************************
  public static void main (String [] args) throws Exception {  
    JReleaseInfoViewer view;
    // Only the first argument is checked, and it must be exactly "-t". Any other argument, or
    // none, opens the dialog instead of printing text.
    if (args.length != 0 && args[0].equals("-t")) {
      view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
      return;
    } else {
      view = new JReleaseInfoViewer(AppReleaseInfo.class); 
      view.showInfo();
      return;
    }
  }
}
