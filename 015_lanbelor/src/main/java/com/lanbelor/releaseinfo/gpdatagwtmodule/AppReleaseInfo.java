/*
 * Supplies fixed release metadata for this module by overriding each ReleaseInfo getter to return
 * a private static field initialized in place. Every getter only reads its field, so all instances
 * report the same values. The main method hands the class to JReleaseInfoViewer and picks showInfo
 * or showText from the first argument.
 */
package com.lanbelor.releaseinfo.gpdatagwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * <p>Static version info access util</p>
 *
 */
public class AppReleaseInfo extends ReleaseInfo {


   /**
    * Held as milliseconds since the epoch; every call returns this same shared Date object.
    */
   private static Date buildDate = new Date(1728948718077l);
   @Override
   public Date getBuildDate() {
      return buildDate;
   }


   private static String project = "GPDataGwtModule";
   @Override
   public String getProject() {
      return project;
   }


   /**
    * Stored independently of buildDate; nothing here keeps the two in step.
    */
   private static String buildTimeStamp = "2024-10-14T22:55:08Z";
   @Override
   public String getBuildTimeStamp() {
      return buildTimeStamp;
   }


   private static String copyright = "Example Software GmbH.";
   @Override
   public String getCopyright() {
      return copyright;
   }


   private static String mail = "office@company.example";
   @Override
   public String getMail() {
      return mail;
   }


   private static String version = "6.1.0";
   @Override
   public String getVersion() {
      return version;
   }


   private static String company = "Example Software GmbH.";
   @Override
   public String getCompany() {
      return company;
   }


   private static String buildHost = "buildhost.example 203.0.113.10";
   @Override
   public String getBuildHost() {
      return buildHost;
   }


   private static String buildNumber = "255";
   @Override
   public String getBuildNumber() {
      return buildNumber;
   }


   private static String home = "http://www.company.example";
   @Override
   public String getHome() {
      return home;
   }

   
   // --------------------------------------------------------------------
   // main
   // --------------------------------------------------------------------

   public static void main(String[] args) throws Exception {
      // Checking the length first keeps args[0] from being read on an empty array, so no arguments
      // falls through to showInfo.
      if ( args.length ==0 || !args[0].equals("-t") ) {
         JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showInfo();
      } else {
         // Only a leading "-t" reaches this branch, where the viewer is given the same class but
         // uses showText.
         JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showText();
      }
   }

 
}
