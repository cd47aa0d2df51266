/*
 * Supplies fixed build metadata by overriding the ReleaseInfo getters so that each one returns its
 * own private static constant. Its main method opens a JReleaseInfoViewer on this class object,
 * not on an instance, and the first argument chooses between showInfo and showText.
 */
package com.lanbelor.releaseinfo.gwtdtoserializer;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * It contains all relevant Informations about the current Build <br>
 */

public class AppReleaseInfo extends ReleaseInfo
   {

   /**
    * Created from a millisecond count when the class loads; nothing in the code ties it to the
    * buildTimeStamp string below.
    */
   private static Date buildDate = new Date(1735516750426L );


   @Override
   public Date getBuildDate() { return buildDate; }


   private static String project = "GwtDtoSerializer" ;
   @Override
   public String getProject(){ return project;}

   private static String buildTimeStamp = "2024-12-29T23:49:14Z" ;
   @Override
   public String getBuildTimeStamp(){ return buildTimeStamp;}

   private static String copyright = "Example Corp." ;
   @Override
   public String getCopyright(){ return copyright;}

   private static String mail = "office@vendor.example" ;
   @Override
   public String getMail(){ return mail;}

   private static String version = "6.1.0" ;
   @Override
   public String getVersion(){ return version;}

   private static String company = "Example Corp." ;
   @Override
   public String getCompany(){ return company;}

   private static String buildHost = "buildhost.example 203.0.113.10" ;
   @Override
   public String getBuildHost(){ return buildHost;}

   private static String buildNumber = "330" ;
   @Override
   public String getBuildNumber(){ return buildNumber;}

   private static String home = "http://www.vendor.example" ;
   @Override
   public String getHome(){ return home;}


   /**
    * Viewer Start; "-t" shows the info as text<br>
    * <br>
    */
   public static void main(final String [] args) throws Exception
      {
      // The length check must come first so args[0] is never read from an empty array; no
      // arguments, or any first argument other than exactly "-t", leads to showInfo.
      if(args.length==0 ||!args[0].equals("-t"))
         {
         final JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showInfo();
         }
      else
         {
         // Only a case-sensitive "-t" as the first argument reaches here; any later arguments are
         // ignored.
         final JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showText();
         }
      }

   }
