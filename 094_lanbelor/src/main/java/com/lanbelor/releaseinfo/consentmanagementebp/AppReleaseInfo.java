/*
 * Holds fixed build and project metadata as static fields, each returned by a plain instance
 * getter. The main method passes this class to JReleaseInfoViewer, which prints it as text with
 * showText or presents it with showInfo.
 */
package com.lanbelor.releaseinfo.consentmanagementebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Every field is static, so all instances report the same values.
 */
public class AppReleaseInfo extends ReleaseInfo {
   
   //BDATE
   private static Date buildDate = new Date(1735518252118L); //$NON-NLS-1$
   public Date getBuildDate() {
      return buildDate;
   }
   
   //PROJECT
   private static String project = "ConsentManagementEBP"; //$NON-NLS-1$
   public String getProject() {
      return project;
   }

   //BTIMESTAMP
   private static String buildTimeStamp = "2024-12-29T23:49:14Z"; //$NON-NLS-1$
   public String getBuildTimeStamp() {
      return buildTimeStamp;
   }

   //COPYRIGHT
   private static String copyright = "Example Company GmbH."; //$NON-NLS-1$
   public String getCopyright() {
      return copyright;
   }

   //MAIL
   private static String mail = "office@company.example"; //$NON-NLS-1$
   public String getMail() {
      return mail;
   }

   //VERSION
   private static String version = "6.1.0"; //$NON-NLS-1$
   public String getVersion() {
      return version;
   }

   //COMPANY
   private static String company = "Example Company GmbH."; //$NON-NLS-1$
   public String getCompany() {
      return company;
   }

   //BHOST
   private static String buildHost = "build-host.example 203.0.113.187"; //$NON-NLS-1$
   public String getBuildHost() {
      return buildHost;
   }
   
   //BNUMBER
   private static String buildNumber = "330"; //$NON-NLS-1$
   public String getBuildNumber() {
      return buildNumber;
   }
   
   //HOME
   private static String home = "http://www.company.example"; //$NON-NLS-1$
   public String getHome() {
      return home;
   }

   /**
    * Both branches pass the class object rather than an instance.
    */
   public static void main(String[] args) throws Exception {
      // The length check runs first so args[0] is never read from an empty array. Only an exact
      // "-t" selects text output; "-T" or any other argument falls to showInfo.
      if(args.length!=0 && args[0].equals("-t")) { //$NON-NLS-1$
         JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showText();
      }
      else {
         JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showInfo();
      }
   }
   
}
