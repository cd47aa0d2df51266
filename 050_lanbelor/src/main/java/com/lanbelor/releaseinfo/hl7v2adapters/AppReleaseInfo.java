/*
 * Holds fixed build and release metadata for the adapter project in static fields and exposes it
 * through ReleaseInfo getters. main displays the metadata with JReleaseInfoViewer.
 */
package com.lanbelor.releaseinfo.hl7v2adapters;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
     
   /**
    * Static, so every instance reports the same build metadata.
    */
   private static Date buildDate = new Date(1748733786046L);
      
   public Date getBuildDate() {
    return buildDate;
  }
     
    
   private static String project = "HL7V2Adapters";
      
   public String getProject() {
    return project;
  }
     
    
   private static String buildTimeStamp = "2025-05-31T22:49:19Z";
      
   public String getBuildTimeStamp() {
    return buildTimeStamp;
  }
     
 
   private static String copyright="Example Company Ltd.";

   public String getCopyright() {
       return copyright;
   }


   private static String mail="office@vendor.example";

  public String getMail() {
       return mail;
   }


   private static String version="6.1.0";

   public String getVersion() {
       return version;
   }


   private static String company="Example Company Ltd.";

   public String getCompany() {
       return company;
   }


   private static String buildHost="build-host.example 203.0.113.10";

   public String getBuildHost() {
       return buildHost;
   }


   private static String buildNumber="484";

   public String getBuildNumber() {
       return buildNumber;
   }


   private static String home="http://www.vendor.example";

   public String getHome() {
       return home;
   }


   /**
    * A first argument of -t prints the information as text via showText. No arguments, or any
    * other first argument, use showInfo instead. The length check runs first so that an empty args
    * array does not throw.
    */
   public static void main(String[] args) throws Exception {
        if (args.length != 0 && args[0].equals("-t")) {
             JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
             view.showText();

        } else {
             JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
             view.showInfo();

        }
   }
 }
