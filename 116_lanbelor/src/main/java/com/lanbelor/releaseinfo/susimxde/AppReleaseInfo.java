/*
 * Supplies fixed release metadata for one project by overriding ReleaseInfo getters, each of which
 * returns its own static field set when the class loads. Nothing is computed or changed at run
 * time. The main method passes this class to JReleaseInfoViewer and uses the first command-line
 * argument to choose the viewer's showInfo or showText output.
 */
package com.lanbelor.releaseinfo.susimxde;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
    /**
     * getBuildDate returns this shared Date object itself, so a change made through it by one
     * caller is seen by every later caller.
     */
    private static Date buildDate = new java.util.Date(1741478182935l);

    @Override
    public Date getBuildDate()
    {
        return buildDate;
    }

    private static String project = "SusiMXDE";

    @Override
    public String getProject()
    {
        return project;
    }

    private static String buildTimeStamp = "2025-03-08T23:06:59Z";

    @Override
    public String getBuildTimeStamp()
    {
        return buildTimeStamp;
    }

    private static String copyright = "ExampleCorp GmbH.";

    @Override
    public String getCopyright()
    {
        return copyright;
    }

    private static String mail = "office@examplecorp.example";

    @Override
    public String getMail()
    {
        return mail;
    }

    private static String version = "TRUNK-SNAPSHOT";

    @Override
    public String getVersion()
    {
        return version;
    }

    private static String company = "ExampleCorp GmbH.";

    @Override
    public String getCompany()
    {
        return company;
    }

    private static String buildHost = "buildhost.example 203.0.113.10";

    @Override
    public String getBuildHost()
    {
        return buildHost;
    }

    private static String buildNumber = "7343";

    @Override
    public String getBuildNumber()
    {
        return buildNumber;
    }

    private static String home = "http://www.examplecorp.example";

    @Override
    public String getHome()
    {
        return home;
    }

    public static void main(String[] args) throws Exception
    {

        // Only an exact first argument of -t selects text output; no arguments, or any other first
        // argument, opens showInfo. The length check runs first so args[0] is never read from an
        // empty array.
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
