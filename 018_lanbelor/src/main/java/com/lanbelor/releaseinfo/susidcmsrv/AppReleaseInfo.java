/*
 * Holds fixed build and release metadata as static fields, each read through an instance getter.
 * The `main` method hands this class to `JReleaseInfoViewer`, which either shows the data in its
 * viewer or prints it as text.
 */
package com.lanbelor.releaseinfo.susidcmsrv;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Release information
 */

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * The build date is stored as epoch milliseconds and is wrapped in a `Date` once, when the
     * class loads.
     */
    private static java.util.Date buildDate = new Date (1749565745288L);
    public Date getBuildDate () {
        return this.buildDate;
    }

    /**
     * Every value is a static field, so all instances return the same data.
     */
    private static String project = "SusiDCMSrv";
    public String getProject() {
        return this.project;
    }

    private static String buildTimeStamp = "2025-06-10T14:21:46Z";
    public String getBuildTimeStamp() {
        return this.buildTimeStamp;
    }

    private static String copyright = "Example Corp.";
    public String getCopyright() {
        return this.copyright;
    }

    private static String mail = "office@vendor.example";
    public String getMail() {
        return this.mail;
    }

    private static String version = "6.1.0";
    public String getVersion () {
        return this.version;
    }

    private static String company = "Example Corp.";
    public String getCompany () {
        return this.company;
    }

    private static String buildHost = "build-host.example 203.0.113.57";
    public String getBuildHost () {
        return this.buildHost;
    }

    private static String buildNumber = "951";
    public String getBuildNumber () {
        return this.buildNumber;
    }

    private static String home = "http://www.vendor.example";
    public String getHome () {
        return this.home;
    }


    /**
     * Only an exact "-t" as the first argument selects text output; no arguments, or any other
     * first argument, opens the viewer. Further arguments are ignored.
     */
    public static void main(String[] args) throws Exception {
        if(args.length == 0 || !args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
        else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
}
