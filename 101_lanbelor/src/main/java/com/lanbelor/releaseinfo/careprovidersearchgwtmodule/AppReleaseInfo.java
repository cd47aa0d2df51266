/*
 * Supplies fixed build and vendor metadata to the release-info framework. It overrides each
 * ReleaseInfo getter to return a static constant set when the class loads. Running main shows the
 * same data: -t as the first argument prints it as text lines, and anything else, including no
 * argument, opens a Java window. Both views come from a JReleaseInfoViewer built from this class.
 */
package com.lanbelor.releaseinfo.careprovidersearchgwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{

    /**
     * The long literal counts milliseconds since the Unix epoch, as Date's constructor expects.
     */
    private static Date buildDate=new Date(1580380624336l);

    @Override
    public Date getBuildDate()
    {
        return buildDate;
    }


    private static String project="CareProviderSearchGwtModule";

    @Override
    public String getProject()
    {
        return project;
    }

    private static String buildTimeStamp="2020-01-30T10:36:33Z";

    @Override
    public String getBuildTimeStamp()
    {
        return buildTimeStamp;
    }

    private static String copyright="Example Vendor Ltd.";

    @Override
    public String getCopyright()
    {
        return copyright;
    }

    private static String mail="office@vendor.example";

    @Override
    public String getMail()
    {
        return mail;
    }

    private static String version="5.4.0-SNAPSHOT";

    @Override
    public String getVersion()
    {
        return version;
    }

    private static String company="Example Vendor Ltd.";

    @Override
    public String getCompany()
    {
        return company;
    }

    private static String buildHost="jenkins-slave 10.10.8.71";

    @Override
    public String getBuildHost()
    {
        return buildHost;
    }

    private static String buildNumber="1717";

    @Override
    public String getBuildNumber()
    {
        return buildNumber;
    }

    private static String home="http://www.vendor.example";

    @Override
    public String getHome()
    {
        return home;
    }





    public static void main(String[] args) throws Exception
    {
        // The length check runs first, so an empty argument list goes to the window view without
        // reading args[0]. Only an exact, case-sensitive -t selects text.
        if (args.length==0 || !args[0].equals("-t"))
        {
            // Display with Java UI
            JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
        else
        {
            // Display as text lines
            JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
}
