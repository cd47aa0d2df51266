/*
 * Supplies fixed release metadata for one project by overriding ten ReleaseInfo getters, each
 * returning a private static constant. It also has a command-line entry point that passes this
 * class to JReleaseInfoViewer and calls showText when the first argument is "-t", or showInfo
 * otherwise.
 */
package com.lanbelor.releaseinfo.gwtconfiguration;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
    /**
     * The value is milliseconds since the epoch, and each getBuildDate call returns this same Date
     * instance.
     */
    private static Date buildDate = new Date(1613616012658L);
    @Override public Date getBuildDate()
    {
        return buildDate;
    }
    private static String project = "GwtConfiguration";
    @Override public String getProject()
    {
        return project;
    }
    /**
     * Stored as its own string rather than derived from buildDate, so nothing here keeps the two
     * consistent.
     */
    private static String buildTimeStamp = "2021-02-18T02:36:43Z";
    @Override public String getBuildTimeStamp()
    {
        return buildTimeStamp;
    }
    private static String copyright = "Example Vendor GmbH.";
    @Override public String getCopyright()
    {
        return copyright;
    }
    private static String mail = "office@vendor.example";
    @Override public String getMail()
    {
        return mail;
    }
    private static String version = "5.4.0-SNAPSHOT";
    @Override public String getVersion()
    {
        return version;
    }
    private static String company = "Example Vendor GmbH.";
    @Override public String getCompany()
    {
        return company;
    }
    private static String buildHost = "jenkins-slave 203.0.113.71";
    @Override public String getBuildHost()
    {
        return buildHost;
    }
    private static String buildNumber = "2188";
    @Override public String getBuildNumber()
    {
        return buildNumber;
    }
    private static String home = "http://www.vendor.example";
    @Override public String getHome()
    {
        return home;
    }
    public static void main(String[] args) throws Exception
    {
        // The check is a case-sensitive equals on the first argument only, and later arguments are
        // ignored.
        if (args.length == 0 || !args[0].equals("-t"))
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
        else
        {
            // Both branches pass the Class object rather than an instance.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
}
