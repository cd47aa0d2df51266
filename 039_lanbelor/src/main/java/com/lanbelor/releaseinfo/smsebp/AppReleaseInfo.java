/*
 * Supplies fixed release metadata for the SmsEBP build by overriding each ReleaseInfo getter to
 * return a private static constant set at class load. The main method hands this class object to
 * JReleaseInfoViewer and shows the data either as text or through the viewer, chosen by the first
 * command-line argument.
 */
package com.lanbelor.releaseinfo.smsebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
    /**
     * Each call to getBuildDate returns this same mutable Date object, so a change made by one
     * caller is seen by later callers.
     */
    private static java.util.Date buildDate = new java.util.Date(1580376363408L);
    @Override
    public Date getBuildDate()
    {
        return buildDate;
    }
    private static String project = "SmsEBP";
    @Override
    public String getProject()
    {
        return project;
    }
    private static String buildTimeStamp = "2020-01-30T09:06:56Z";
    @Override
    public String getBuildTimeStamp()
    {
        return buildTimeStamp;
    }
    private static String copyright = "Example Vendor GmbH.";
    @Override
    public String getCopyright()
    {
        return copyright;
    }
    private static String mail = "office@vendor.example";
    @Override
    public String getMail()
    {
        return mail;
    }
    private static String version = "5.4.0-SNAPSHOT";
    @Override
    public String getVersion()
    {
        return version;
    }
    private static String company = "Example Vendor GmbH.";
    @Override
    public String getCompany()
    {
        return company;
    }
    private static String buildHost = "jenkins-slave 10.10.8.71";
    @Override
    public String getBuildHost()
    {
        return buildHost;
    }
    private static String buildNumber = "1716";
    @Override
    public String getBuildNumber()
    {
        return buildNumber;
    }
    private static String home = "http://www.vendor.example";
    @Override
    public String getHome()
    {
        return home;
    }
    
    public static void main(String[] args)
        throws Exception
    {
        // Left unassigned here because each branch below creates it; the length check ahead of
        // args[0] keeps an empty argument list from throwing.
        JReleaseInfoViewer view;
        
        // "-t" shows the release info as text instead of the viewer
        if((args.length != 0) && args[0].equals("-t"))
        {
            view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else
        {
            view = new JReleaseInfoViewer(AppReleaseInfo.class);
            // Reached with no arguments or with any first argument other than "-t"; later
            // arguments are ignored.
            view.showInfo();
        }
    }
}
