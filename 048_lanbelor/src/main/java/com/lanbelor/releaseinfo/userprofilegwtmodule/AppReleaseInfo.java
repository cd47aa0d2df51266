/*
 * Supplies fixed build metadata for this module by overriding each ReleaseInfo getter with a
 * static constant. It also offers a command-line entry point that displays this metadata through a
 * viewer built from this class.
 */
package com.lanbelor.releaseinfo.userprofilegwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
    /**
     * Build moment as epoch milliseconds. getBuildDate returns this one shared Date object, not a
     * fresh copy on each call.
     */
    private static Date buildDate = new Date(1580376629656L);

    @Override
    public Date getBuildDate () {
        return buildDate;
    }

    private static java.lang.String project = "UserProfileGwtModule";

    @Override
    public String getProject () {
        return project;
    }

    /**
     * Build time held as text. It is set separately from buildDate, so neither value is derived
     * from the other.
     */
    private static java.lang.String buildTimeStamp = "2020-01-30T09:06:56Z";

    @Override
    public String getBuildTimeStamp () {
        return buildTimeStamp;
    }

    private static java.lang.String copyright = "Example Vendor Ltd.";

    @Override
    public String getCopyright () {
        return copyright;
    }

    private static java.lang.String mail = "office@vendor.example";

    @Override
    public String getMail () {
        return mail;
    }

    private static java.lang.String version = "5.4.0-SNAPSHOT";

    @Override
    public String getVersion () {
        return version;
    }

    private static java.lang.String company = "Example Vendor Ltd.";

    @Override
    public String getCompany () {
        return company;
    }

    private static java.lang.String buildHost = "jenkins-slave 203.0.113.71";

    @Override
    public String getBuildHost () {
        return buildHost;
    }

    private static java.lang.String buildNumber = "1716";

    @Override
    public String getBuildNumber () {
        return buildNumber;
    }

    private static java.lang.String home = "http://www.vendor.example";

    @Override
    public String getHome () {
        return home;
    }

    public static void main (String[] args) throws Exception {
        // With no arguments, or any first argument other than -t, the showInfo path runs. Only -t
        // as the first argument takes showText, so "-t" reaches showText and "-x" reaches
        // showInfo.
        if (args.length == 0 || !args[0].equals("-t")) {
            // Both branches build the viewer from this class and differ only in which show method
            // they call.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
}
