package com.lanbelor.releaseinfo.patientportalgwtmodulebase;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Every value is a static constant, so all instances report the same data. Each getter overrides
 * the one in ReleaseInfo.
 */
public class AppReleaseInfo
extends ReleaseInfo
{
   /**
    * Build date
    */
   private static Date buildDate = new Date(1580376640626l);
   /**
    * Build date
    * @return date
    */
   @Override
   public Date getBuildDate()
   {
      // The shared static Date is returned as is, so a caller that modifies it changes it for
      // everyone. Its millisecond literal needs the long suffix because it exceeds int range.
      return buildDate;
   }

   /**
    * Property: Project
    */
   private static String project = "PatientPortalGwtModuleBase";
   /**
    * Get property: Project
    * @return Value of property
    */
   @Override
   public String getProject()
   {
      return project;
   }

   /**
    * Property: Build timestamp
    */
   private static String buildTimeStamp = "2020-01-30T09:06:56Z";
   /**
    * Get property: Build timestamp
    * @return Value of property
    */
   @Override
   public String getBuildTimeStamp()
   {
      return buildTimeStamp;
   }

   /**
    * Property: Copyright
    */
   private static String copyright = "Example Vendor GmbH.";
   /**
    * Get property: Copyright
    * @return Value of property
    */
   @Override
   public String getCopyright()
   {
      return copyright;
   }

   /**
    * Property: Mail
    */
   private static String mail = "office@vendor.example";
   /**
    * Get property: Mail
    * @return Value of property
    */
   @Override
   public String getMail()
   {
      return mail;
   }

   /**
    * Property: Version
    */
   private static String version = "5.4.0-SNAPSHOT";
   /**
    * Get property: Version
    * @return Value of property
    */
   @Override
   public String getVersion()
   {
      return version;
   }

   /**
    * Property: Company
    */
   private static String company = "Example Vendor GmbH.";
   /**
    * Get property: Company
    * @return Value of property
    */
   @Override
   public String getCompany()
   {
      return company;
   }

   /**
    * Property: Build host
    */
   private static String buildHost = "build-agent.example 203.0.113.71";
   /**
    * Get property: Build host
    * @return Value of property
    */
   @Override
   public String getBuildHost()
   {
      return buildHost;
   }

   /**
    * Property: Build number
    */
   private static String buildNumber = "1716";
   /**
    * Get property: Build number
    * @return Value of property
    */
   @Override
   public String getBuildNumber()
   {
      return buildNumber;
   }

   /**
    * Property: Home
    */
   private static String home = "http://www.vendor.example";
   /**
    * Get property: Home
    * @return Value of property
    */
   @Override
   public String getHome()
   {
      return home;
   }


   
   /**
    * Main method<br>
    * Shows the release information, as text only or in the viewer
    * @param args Command line: "-t" Text only
    */
   public static void main(String args[])
   throws Exception
   {
      // The length check keeps an empty command line from indexing args[0]. Only an exact,
      // case-sensitive "-t" as the first argument selects text output; anything else opens the
      // viewer.
      if (args.length!=0 && args[0].equals("-t"))
      {
         JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showText();
      }
      else
      {
         JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showInfo();
      }
   }
}
