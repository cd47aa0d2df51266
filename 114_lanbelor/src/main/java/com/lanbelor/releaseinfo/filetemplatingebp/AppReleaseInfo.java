/*
 * Holds fixed release metadata for the FileTemplatingEBP project in static fields, each returned
 * by an instance getter. A main method shows this class's data through JReleaseInfoViewer, either
 * as plain text or through the viewer's info display.
 */
package com.lanbelor.releaseinfo.filetemplatingebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Stored as milliseconds since the Unix epoch, as Date(long) expects. It is a fixed literal
     * and is not derived from the timestamp string below.
     */
    private static Date buildDate = new Date(1728866909276l);
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "FileTemplatingEBP";
    public String getProject() {
        return project;
    }

    /**
     * A separate ISO-8601 UTC literal, and nothing in this class keeps it in step with buildDate.
     */
    private static String buildTimeStamp = "2024-10-13T22:55:34Z";
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Vendor GmbH.";
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@vendor.example";
    public String getMail() {
        return mail;
    }

    private static String version = "6.1.0";
    public String getVersion() {
        return version;
    }

    private static String company = "Example Vendor GmbH.";
    public String getCompany() {
        return company;
    }

    private static String buildHost = "build-host.example 203.0.113.10";
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "254";
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.vendor.example";
    public String getHome() {
        return home;
    }

    public static void main(String[] args) throws Exception {

        // The length check keeps args[0] from being read on an empty array. Only args[0] is
        // tested, exactly and case-sensitively: {"-t"} or {"-t","x"} select showText, while {} or
        // {"-T"} fall through to showInfo.
        if( (args.length != 0) && (args[0].equals("-t"))) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
