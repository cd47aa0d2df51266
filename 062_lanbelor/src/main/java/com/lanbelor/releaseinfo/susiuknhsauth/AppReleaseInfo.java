/*
 * Supplies fixed build metadata for the project through the ReleaseInfo getters, each returning a
 * static field set when the class loads. A main entry point hands this class to a viewer, which
 * shows the values either in a graphical window or as text.
 */
package com.lanbelor.releaseinfo.susiuknhsauth;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
    /**
     * Build date is fixed as an epoch-millisecond value. getBuildDate returns this same shared
     * Date instance, so any change a caller makes to it is seen by every later caller.
     */
    private static Date        buildDate       = new Date(1697528163832L);
    @Override
    public Date    getBuildDate()
    {
        return buildDate;
    }
    private static String      project         = "SusiUkNHSAuth";
    @Override
    public String  getProject()
    {
        return project;
    }
    /**
     * ISO-8601 text in UTC, marked by the trailing Z; it is kept separately from buildDate and is
     * not derived from it.
     */
    private static String      buildTimeStamp  = "2023-10-17T07:35:41Z";
    @Override
    public String  getBuildTimeStamp()
    {
        return buildTimeStamp;
    }
    private static String      copyright       = "Example Vendor GmbH.";
    @Override
    public String  getCopyright()
    {
        return copyright;
    }
    private static String      mail            = "office@vendor.example";
    @Override
    public String  getMail()
    {
        return mail;
    }
    private static String      version         = "6.0.0";
    @Override
    public String  getVersion()
    {
        return version;
    }
    private static String      company         = "Example Vendor GmbH.";
    @Override
    public String  getCompany()
    {
        return company;
    }
    private static String      buildHost        = "build-host.vendor.example 203.0.113.25";
    @Override
    public String  getBuildHost()
    {
        return buildHost;
    }
    /**
     * The build number is held as text, not as a number.
     */
    private static String      buildNumber     = "1249";
    @Override
    public String  getBuildNumber()
    {
        return buildNumber;
    }
    private static String      home            = "http://www.vendor.example";
    @Override
    public String  getHome()
    {
        return home;
    }
    /**
     * main Method
     * 
     * @param args
     *            if no args than display application information.<BR>
     *            if args==-t than show only text window
     * @throws Exception
     */
    public static void main(String[] args) throws Exception
    {
        // With no arguments, or with any first argument other than exactly -t, the graphical info
        // view opens. Only a first argument of -t selects the text window, and any further
        // arguments are ignored.
        if(args.length==0 || !args[0].equals("-t"))
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }else
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
}
