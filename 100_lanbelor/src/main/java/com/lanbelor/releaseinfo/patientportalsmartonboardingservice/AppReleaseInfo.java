/*
 * Holds fixed build metadata for this service and returns it through the ReleaseInfo getters; main
 * displays it with JReleaseInfoViewer, as text when the first argument is "-t" and otherwise
 * through showInfo.
 */
package com.lanbelor.releaseinfo.patientportalsmartonboardingservice;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
    /**
     * Build moment held as milliseconds since the epoch.
     */
    private static Date buildDate = new Date(1580377186864L);

    /**
     * Each getter returns its static field unchanged, so the values are fixed in the compiled
     * class.
     */
    @Override
    public Date getBuildDate()
    {
        return buildDate;
    }

    private static String project = "PatientPortalSmartOnboardingService";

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

    private static String mail = "office@examplevendor.example";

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

    private static String buildHost = "jenkins-slave 203.0.113.71";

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

    private static String home = "http://www.examplevendor.example";

    @Override
    public String getHome()
    {
        return home;
    }

    public static void main(String[] args) throws Exception
    {
        // Only an exact "-t" as the first argument selects text output; no arguments or any other
        // value open the default info view. The length check keeps args[0] from throwing on an
        // empty array.
        if (args.length != 0 && args[0].equals("-t"))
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
