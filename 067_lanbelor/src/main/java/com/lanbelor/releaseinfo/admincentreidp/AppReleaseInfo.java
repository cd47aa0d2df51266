/*
 * Supplies fixed release metadata for one application by overriding each ReleaseInfo getter to
 * return a static constant set at class load. A command-line entry point passes this class to
 * JReleaseInfoViewer to display the values.
 */
package com.lanbelor.releaseinfo.admincentreidp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Holds the build time, version number, project name and other release
 * information of the AdminCentreIDP.
 */
public class AppReleaseInfo extends ReleaseInfo {
   

    /**
     * Built from a count of milliseconds since the epoch, as java.util.Date defines it, and shared
     * by every instance.
     */
    private static Date buildDate = new Date(1676290223200L);
    @Override
    public Date getBuildDate() {
        return buildDate;
    }


    private static String project = "AdminCentreIDP";
    @Override
    public String getProject() {
        return project;
    }


    private static String buildTimeStamp = "2023-02-13T12:10:09Z";
    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }


    private static String copyright = "pending...";
    @Override
    public String getCopyright() {
        return copyright;
    }


    private static String mail = "office@company.example";
    @Override
    public String getMail() {
        return mail;
    }


    private static String version = "6.0.0";
    @Override
    public String getVersion() {
        return version;
    }


    private static String company = "Example Software GmbH.";
    @Override
    public String getCompany() {
        return company;
    }


    private static String buildHost = "build-host.example 203.0.113.25";
    @Override
    public String getBuildHost() {
        return buildHost;
    }


    private static String buildNumber = "57";
    @Override
    public String getBuildNumber() {
        return buildNumber;
    }


    private static String home = "http://www.company.example";
    @Override
    public String getHome() {
        return home;
    }




    /**
     * Main method. Use the '-t' option to print the release info as text,
     * otherwise it is shown in the viewer.
     */
    public static void main(String[] args) throws Exception {
        // The length check runs first so an empty argument array never reaches args[0]; any first
        // argument other than exactly "-t" (equals is case-sensitive, so "-T" fails) falls to the
        // viewer branch.
        if(args.length != 0 && args[0].equals("-t")) {
            // Both branches build the viewer from the class literal and differ only in which
            // display method they call.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }

    }

}
