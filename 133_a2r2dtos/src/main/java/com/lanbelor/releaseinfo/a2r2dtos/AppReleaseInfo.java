/*
 * Supplies fixed release metadata for one project by overriding each ReleaseInfo getter to return
 * a private static constant. A command-line entry point passes this class to JReleaseInfoViewer to
 * display that metadata.
 */
package com.lanbelor.releaseinfo.a2r2dtos;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
@Override
public Date getBuildDate() 
   {
   return buildDate;
   }
/**
 * Stored as epoch milliseconds, independent of the buildTimeStamp string; nothing in this class
 * keeps the two in step.
 */
private static Date buildDate = new Date(1617797668652L);
@Override
public String getProject() 
   {
   return project;
   }
private static String project = "A2R2DTOs";
@Override
public String getBuildTimeStamp() 
   {
   return buildTimeStamp;
   }
private static String buildTimeStamp = "2021-04-07T12:10:36Z";
@Override
public String getCopyright() 
   {
   return copyright;
   }
private static String copyright = "Acme Software Company";
@Override
public String getMail() 
   {
   return mail;
   }
private static String mail = "office@acme-software.example";
@Override
public String getVersion() 
   {
   return version;
   }
private static String version = "4.0.0";
@Override
public String getCompany() 
   {
   return company;
   }
private static String company = "Acme Software Company";
@Override
public String getBuildHost() 
   {
   return buildHost;
   }
private static String buildHost = "jenkins 10.10.8.68";
@Override
public String getBuildNumber() 
   {
   return buildNumber;
   }
private static String buildNumber = "1942";
@Override
public String getHome() 
   {
   return home;
   }
private static String home = "http://www.acme-software.example";
public static void main(String[] args) throws Exception 
   {
   // With no arguments, or any first argument other than an exact, case-sensitive "-t", showInfo
   // is used; only "-t" selects showText. Further arguments are ignored.
   if ((args.length == 0 ) || !args[0].equals("-t")) 
      {
      // The viewer receives the class object rather than an instance.
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
      }
   else 
      {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
      }
   }
}
