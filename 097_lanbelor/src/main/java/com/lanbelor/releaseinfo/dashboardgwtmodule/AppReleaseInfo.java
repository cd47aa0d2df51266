/*
 * Holds fixed build metadata for the dashboard GWT module and displays it with JReleaseInfoViewer
 * when run as a program. Every value lives in a private static field initialised once, and each
 * getter returns that field, so all instances report the same data.
 */
package com.lanbelor.releaseinfo.dashboardgwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Milliseconds since the epoch; getBuildDate hands out this same Date object on each call.
     */
    private static Date buildDate = new Date (1742213061873L);
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "DashboardGwtModule";
    public String getProject() {
        return project;
    }

    private static String buildTimeStamp = "2025-03-17T11:51:09Z";
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Acme Software GmbH.";
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@vendor.example";
    public String getMail() {
        return mail;
    }

    private static String version = "TRUNK-SNAPSHOT";
    public String getVersion() {
        return version;
    }

    private static String company = "Acme Software GmbH.";
    public String getCompany() {
        return company;
    }

    private static String buildHost = "build-host.example 203.0.113.10";
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "3128";
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.vendor.example";
    public String getHome() {
        return home;
    }

    /**
     * The length check keeps args[0] from being read on an empty array. "-t" selects text output,
     * and any other argument or none opens showInfo.
     */
    public static void main(String args[]) throws Exception {
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }

}
