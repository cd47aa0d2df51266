package com.lanbelor.releaseinfo.archiveclient;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

/**
 * @purpose This is the main release information class of this application's
 *          build. It just provides various informations about our software itself.
 */

public class AppReleaseInfo extends ReleaseInfo {
    /**
     * the date of this release build
     */
    private static java.util.Date buildDate = new java.util.Date(1762043765007L);

    @Override
    public java.util.Date getBuildDate() {
        // The same static Date object is returned on every call, so a change made through it is
        // seen by every later caller.
        return buildDate;
    }

    /**
     * the project of this application
     */
    private static java.lang.String project = "ArchiveClient";

    @Override
    public java.lang.String getProject() {
        return project;
    }

    /**
     * the timestamp of this release build
     */
    private static java.lang.String buildTimeStamp = "2025-11-01T23:49:54Z";

    @Override
    public java.lang.String getBuildTimeStamp() {
        // This string is kept apart from buildDate, and nothing here keeps the two in step.
        return buildTimeStamp;
    }

    /**
     * the copyright information of this application
     */
    private static java.lang.String copyright = "Sample Software Inc.";

    @Override
    public java.lang.String getCopyright() {
        return copyright;
    }

    /**
     * mail address of this application
     */
    private static java.lang.String mail = "office@sample-software.example";

    @Override
    public java.lang.String getMail() {
        return mail;
    }

    /**
     * the version of this release build
     */
    private static java.lang.String version = "6.1.0";

    @Override
    public java.lang.String getVersion() {
        return version;
    }

    /**
     * the company information of this application
     */
    private static java.lang.String company = "Sample Software Inc.";

    @Override
    public java.lang.String getCompany() {
        return company;
    }

    /**
     * the host used for this release build
     */
    private static java.lang.String buildHost = "build-host.example 203.0.113.10";

    @Override
    public java.lang.String getBuildHost() {
        return buildHost;
    }

    /**
     * the build number of this release build
     */
    private static java.lang.String buildNumber = "638";

    @Override
    public java.lang.String getBuildNumber() {
        return buildNumber;
    }

    /**
     * home of this application
     */
    private static java.lang.String home = "http://www.sample-software.example";

    @Override
    public java.lang.String getHome() {
        return home;
    }

    // main method, just started for information purposes
    public static void main(String[] args) throws Exception {
        // Text mode is chosen only when the first argument is exactly "-t". No arguments, or any
        // other first argument, opens the window instead, and further arguments are never read.
        if (args.length == 0 || !args[0].equals("-t")) {
            // display release infos in a Swing window
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        } else {
            // The viewer is built from the class, the same way as in the window branch, so both
            // outputs report the same values.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
            // console text output
        }
    }
}
