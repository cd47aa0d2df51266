/*
 * Supplies fixed release metadata: each value sits in a private static field and is returned
 * unchanged by an override of the matching ReleaseInfo getter, so every instance reports the same
 * data. The main method passes this class to JReleaseInfoViewer to display it.
 */
package com.lanbelor.releaseinfo.ehrclientdtos;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * The Date is built from milliseconds since the epoch, and every call returns this same
     * mutable object, so a caller that changes it changes it for all later callers.
     */
    private static Date buildDate = new Date(1735516549328L);

    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "EhrClientDTOs";

    @Override
    public String getProject() {
        return project;
    }

    /**
     * Kept separately from buildDate; nothing here keeps the two in step.
     */
    private static String buildTimeStamp = "2024-12-29T23:49:14Z";

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Company GmbH.";

    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@example-company.example";

    @Override
    public String getMail() {
        return mail;
    }

    private static String version = "6.1.0";

    @Override
    public String getVersion() {
        return version;
    }

    private static String company = "Example Company GmbH.";

    @Override
    public String getCompany() {
        return company;
    }

    private static String buildHost = "build-host.example 203.0.113.10";

    @Override
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "330";

    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.example-company.example";

    @Override
    public String getHome() {
        return home;
    }

    /**
     * Shows the release info as text when called with "-t", otherwise in the viewer.
     */
    public static void main(String[] args) throws Exception {
        // The length check runs first so an empty array never reaches args[0]; no argument, or any
        // other first argument, takes the viewer branch.
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
