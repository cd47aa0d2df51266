/*
 * Supplies fixed release metadata for the application by overriding ReleaseInfo getters, each
 * returning a private static constant, so every instance reports the same values. The main method
 * hands this class to JReleaseInfoViewer and chooses between its text and info displays from the
 * first command-line argument.
 */
package com.lanbelor.releaseinfo.solvovik;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

public class AppReleaseInfo extends ReleaseInfo {
    /**
     * Milliseconds since the epoch; buildTimeStamp holds a separate string, so changing one field
     * does not update the other.
     */
    private static java.util.Date buildDate = new java.util.Date(1576579697162L);

    @Override
    public java.util.Date getBuildDate() {
        return buildDate;
    }


    private static java.lang.String project = "SolvoVik";

    @Override
    public java.lang.String getProject() {
        return project;
    }


    /**
     * ISO 8601 form, where the trailing Z marks UTC.
     */
    private static java.lang.String buildTimeStamp = "2019-12-17T10:47:13Z";

    @Override
    public java.lang.String getBuildTimeStamp() {
        return buildTimeStamp;
    }


    private static java.lang.String copyright = "Vendor GmbH.";

    @Override
    public java.lang.String getCopyright() {
        return copyright;
    }


    private static java.lang.String mail = "office@vendor.example";

    @Override
    public java.lang.String getMail() {
        return mail;
    }


    private static java.lang.String version = "5.1.0";

    @Override
    public java.lang.String getVersion() {
        return version;
    }


    private static java.lang.String company = "Vendor GmbH.";

    @Override
    public java.lang.String getCompany() {
        return company;
    }


    private static java.lang.String buildHost = "build-agent 203.0.113.71";

    @Override
    public java.lang.String getBuildHost() {
        return buildHost;
    }


    private static java.lang.String buildNumber = "113";

    @Override
    public java.lang.String getBuildNumber() {
        return buildNumber;
    }


    private static java.lang.String home = "http://www.vendor.example";

    @Override
    public java.lang.String getHome() {
        return home;
    }

    public static void main(String[] args) throws Exception {
        // Only an exact first argument of -t selects showText, and no arguments or any other first
        // argument leads to showInfo. The length test runs first, so args[0] is never read on an
        // empty array.
        if (args.length != 0 && args[0].equals("-t")) {
            // The viewer receives the class object rather than an instance.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
