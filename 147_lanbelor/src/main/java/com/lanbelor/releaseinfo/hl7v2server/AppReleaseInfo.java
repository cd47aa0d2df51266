/*
 * Holds fixed release metadata for the HL7V2Server project in static fields, each read through an
 * instance getter. The main method hands this class to a JReleaseInfoViewer and prints or shows
 * that metadata.
 */
package com.lanbelor.releaseinfo.hl7v2server;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
    /**
     * The build date is stored as epoch milliseconds, and getBuildDate returns this one shared
     * instance rather than a copy.
     */
    private static java.util.Date buildDate = new java.util.Date(1742213713527L);
    public Date getBuildDate() { return buildDate; }

    private static java.lang.String project = "HL7V2Server";
    public String getProject() { return project; }

    /**
     * Text timestamp kept separately from buildDate; nothing here keeps the two in sync.
     */
    private static java.lang.String buildTimeStamp = "2025-03-17T11:51:09Z";
    public String getBuildTimeStamp() { return buildTimeStamp; }

    private static java.lang.String copyright = "Example Corp.";
    public String getCopyright() { return copyright; }

    private static java.lang.String mail = "office@example-corp.example";
    public String getMail() { return mail; }

    private static java.lang.String version = "TRUNK-SNAPSHOT";
    public String getVersion() { return version; }

    private static java.lang.String company = "Example Corp.";
    public String getCompany() { return company; }

    private static java.lang.String buildHost = "buildhost.example 203.0.113.187";
    public String getBuildHost() { return buildHost; }

    /**
     * Build number is kept as a string and is never parsed.
     */
    private static java.lang.String buildNumber = "3128";
    public String getBuildNumber() { return buildNumber; }

    private static java.lang.String home = "http://www.example-corp.example";
    public String getHome() { return home; }

    public static void main(String[] args) throws Exception {
        JReleaseInfoViewer view;
        // The length check runs first, so empty args never reach args[0]. Only an exact,
        // case-sensitive "-t" selects showText; any other argument, or none, selects showInfo.
        if (args.length != 0 && args[0].equals("-t")) {
            view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
