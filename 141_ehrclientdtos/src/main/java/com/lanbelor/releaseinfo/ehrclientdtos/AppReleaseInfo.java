/*
 * Holds fixed build metadata for the EhrClientDTOs project in private static fields, each returned
 * by an instance getter. The main method passes this class object to JReleaseInfoViewer and calls
 * either showText or showInfo on it.
 */
package com.lanbelor.releaseinfo.ehrclientdtos;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;

public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo{

   /**
    * Epoch-millisecond value kept separately from buildTimeStamp, so changing one does not change
    * the other.
    */
   private static java.util.Date buildDate = new java.util.Date( 1777244610022L);
   /**
    * Instance getters read static fields, so every instance reports identical values.
    */
   public java.util.Date getBuildDate() { return buildDate; }


   private static String project = "EhrClientDTOs";
   public String getProject() { return project; }


   private static String buildTimeStamp = "2026-04-26T22:49:31Z";
   public String getBuildTimeStamp() { return buildTimeStamp; }


   private static String copyright = "Example Vendor GmbH.";
   public String getCopyright() { return copyright; }


   private static String mail = "office@vendor.example";
   public String getMail() { return mail; }


   private static String version = "6.1.0";
   public String getVersion() { return version; }


   private static String company = "Example Vendor GmbH.";
   public String getCompany() { return company; }


   private static String buildHost = "buildhost.example 203.0.113.68";
   public String getBuildHost() { return buildHost; }


   private static String buildNumber = "812";
   public String getBuildNumber() { return buildNumber; }


   private static String home = "http://www.vendor.example";
   public String getHome() { return home; }



   // "-t" prints the release info as text, otherwise it is shown in the viewer
   public static void main(String[] args) throws Exception {
      // The length check short-circuits before args[0] is read, so no argument means no index
      // error; only an exact, case-sensitive "-t" selects text output.
      if (args.length == 0 || !args[0].equals("-t")) {
         JReleaseInfoViewer view = 
                  new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showInfo();
      }
      else {
         JReleaseInfoViewer view = 
                  new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showText();
      }
   }

}
