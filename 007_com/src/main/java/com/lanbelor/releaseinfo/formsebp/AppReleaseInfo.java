/*
 * Supplies fixed release metadata for the forms plugin build. Each ReleaseInfo getter returns a
 * private static field that is set when the class loads. The main method hands this class to
 * JReleaseInfoViewer and calls either showText or showInfo, depending on its first argument.
 */
package com.lanbelor.releaseinfo.formsebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

   /**
    * Built from a millisecond count since the epoch. The getter returns this same Date object, so
    * calling setTime on it changes what every later caller sees.
    */
   private static Date buildDate = new Date(1620897199170L);
   @Override
   public Date getBuildDate () {
      return buildDate;
   } // end getBuildDate

   private static String project = "FormsEBP";
   @Override
   public String getProject () {
      return project;
   } // end getProject

   private static String buildTimeStamp = "2021-05-13T09:10:51Z";
   @Override
   public String getBuildTimeStamp () {
      return buildTimeStamp;
   } // end getBuildTimeStamp

   private static String copyright = "Example Vendor GmbH.";
   @Override
   public String getCopyright () {
      return copyright;
   } // end getCopyright

   private static String mail = "office@vendor.example";
   @Override
   public String getMail () {
      return mail;
   } // end getMail

   private static String version = "5.4.0-SNAPSHOT";
   @Override
   public String getVersion () {
      return version;
   } // end getVersion

   private static String company = "Example Vendor GmbH.";
   @Override
   public String getCompany () {
      return company;
   } // end getCompany

   private static String buildHost = "build-host.example 203.0.113.71";
   @Override
   public String getBuildHost () {
      return buildHost;
   } // end getBuildHost

   private static String buildNumber = "968";
   @Override
   public String getBuildNumber () {
      return buildNumber;
   } // end getBuildNumber

   private static String home = "http://www.vendor.example";
   @Override
   public String getHome () {
      return home;
   } // end getHome

   /**
    * Shows the release info; "-t" as first argument shows it as text.
    */
   public static void main ( String[] args )
      throws Exception {

      // The length check comes first so that an empty argument array never reaches args[0]. Only
      // an exact, case-sensitive "-t" selects showText; any other first argument falls back to
      // showInfo.
      if ( args.length != 0 && args[0].equals("-t") ) {

         JReleaseInfoViewer view = new JReleaseInfoViewer ( AppReleaseInfo.class );
         view.showText();

      } else {

         JReleaseInfoViewer view = new JReleaseInfoViewer ( AppReleaseInfo.class );
         view.showInfo();

      } // end if

   } // end main

}
