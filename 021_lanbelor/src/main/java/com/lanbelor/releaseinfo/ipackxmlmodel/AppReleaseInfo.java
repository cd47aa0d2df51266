/*
 * Supplies fixed release metadata for the project through getters backed by static fields, and a
 * main entry point that displays it with JReleaseInfoViewer. Every getter returns a static value,
 * so all instances report the same data.
 */
package com.lanbelor.releaseinfo.ipackxmlmodel;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;

public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo {

   public java.util.Date getBuildDate() {
      return buildDate;
   }

   /**
    * The build moment as milliseconds since the epoch, wrapped in a Date.
    */
   static private java.util.Date buildDate = new java.util.Date(1763253532149L);

   public String getProject() {
      return project;
   }

   static private String project = "IPackXmlModel";

   public String getBuildTimeStamp() {
      return buildTimeStamp;
   }

   /**
    * Held as its own string; it is not derived from buildDate at run time.
    */
   static private String buildTimeStamp = "2025-11-15T23:50:01Z";

   public String getCopyright() {
      return copyright;
   }

   static private String copyright = "Example Vendor GmbH.";

   public String getMail() {
      return mail;
   }

   static private String mail = "office@vendor.example";

   public String getVersion() {
      return version;
   }

   static private String version = "6.1.0";

   public String getCompany() {
      return company;
   }

   static private String company = "Example Vendor GmbH.";

   public String getBuildHost() {
      return buildHost;
   }

   static private String buildHost = "build-host.example 203.0.113.58";

   public String getBuildNumber() {
      return buildNumber;
   }

   static private String buildNumber = "652";

   public String getHome() {
      return home;
   }

   static private String home = "http://www.vendor.example";

   /**
    * A first argument of -t selects plain text output through showText; no arguments, or any other
    * first argument, opens the showInfo view.
    */
   public static void main(String args[])  throws Exception{
 
      // The length check comes first, so an empty argument list never reads args[0].
      if (args.length != 0 && args[0].equals("-t")) {
         JReleaseInfoViewer view = new JReleaseInfoViewer(com.lanbelor.releaseinfo.ipackxmlmodel.AppReleaseInfo.class);
         view.showText();
      } else {
         JReleaseInfoViewer view = new JReleaseInfoViewer(com.lanbelor.releaseinfo.ipackxmlmodel.AppReleaseInfo.class);
         view.showInfo();
      }
   }
}
