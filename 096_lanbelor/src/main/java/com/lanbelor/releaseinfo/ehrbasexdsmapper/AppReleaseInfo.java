/*
 * Supplies fixed build and product details to the release info framework by overriding its
 * getters. Each getter returns one private static field. The main method shows those details
 * either in the framework's viewer or as text.
 */
package com.lanbelor.releaseinfo.ehrbasexdsmapper;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 *  Application release info.
 */
public class AppReleaseInfo extends ReleaseInfo
{
    /**
     * The build instant is stored as epoch milliseconds; getBuildTimeStamp returns a separate
     * string, so the two values are kept apart.
     */
    private static Date buildDate = new Date(1742213419718L);
    @Override public Date getBuildDate()
    {
        return(AppReleaseInfo.buildDate);
    }

    private static String project = "EhrBaseXdsMapper";
    @Override public String getProject()
    {
        return(AppReleaseInfo.project);
    }

    private static String buildTimeStamp = "2025-03-17T11:51:09Z";
    @Override public String getBuildTimeStamp()
    {
       return(AppReleaseInfo.buildTimeStamp);
    }

    private static String copyright = "Example Vendor GmbH.";
    @Override public String getCopyright()
    {
       return(AppReleaseInfo.copyright);
    }

    private static String mail = "office@vendor.example";
    @Override public String getMail()
    {
       return(AppReleaseInfo.mail);
    }

    private static String version = "TRUNK-SNAPSHOT";
    @Override public String getVersion()
    {
       return(AppReleaseInfo.version); 
    }

    private static String company = "Example Vendor GmbH.";
    @Override public String getCompany()
    {
       return(AppReleaseInfo.company);
    }

    private static String buildHost = "build-host.example 203.0.113.10";
    @Override public String getBuildHost()
    {
       return(AppReleaseInfo.buildHost);
    }

    private static String buildNumber = "3128";
    @Override public String getBuildNumber()
    {
       return(AppReleaseInfo.buildNumber);
    }

    private static String home = "http://www.vendor.example";
    @Override public String getHome()
    {
       return(AppReleaseInfo.home);
    }

    /**
     * Only a first argument of exactly "-t" selects text output. No arguments, or any other first
     * argument, open the info view; later arguments are ignored.
     */
    public static void main(String[] args) throws Exception
    {
       if (args.length == 0 || !args[0].equals("-t"))
       {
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
