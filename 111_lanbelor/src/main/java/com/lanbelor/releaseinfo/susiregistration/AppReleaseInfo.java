/*
 * Supplies fixed build and release metadata for the registration project by overriding each
 * ReleaseInfo getter to return a private static value. It also offers a command-line entry point
 * that hands this class to JReleaseInfoViewer for display. The getters take no input and change
 * nothing, so every call returns the same values.
 */
package com.lanbelor.releaseinfo.susiregistration;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo {

    /**
     * Built from a count of milliseconds since the epoch, as java.util.Date requires. Nothing in
     * this class ties it to the separate string timestamp below.
     */
    private static Date buildDate = new Date(1758900040927L);

    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "SusiRegistration";

    @Override
    public String getProject() {
        return project;
    }

    private static String buildTimeStamp = "2025-09-26T15:15:11Z";

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Sample Vendor GmbH.";

    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@vendor.example";

    @Override
    public String getMail() {
        return mail;
    }

    private static String version = "6.1.0";

    @Override
    public String getVersion() {
        return version;
    }

    private static String company = "Sample Vendor GmbH.";

    @Override
    public String getCompany() {
        return company;
    }

    private static String buildHost = "build-host.example 203.0.113.57";

    @Override
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "1127";

    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.vendor.example";

    @Override
    public String getHome() {
        return home;
    }

    public static void main(String[] args) throws Exception {
        // The length check runs first, so a call with no arguments falls through to the info view
        // instead of reading args[0] out of range. Only an exact "-t" selects the text output.
        if ((args.length != 0) && (args[0].equals("-t"))) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
