/*
 * Holds fixed build metadata in static fields that the ReleaseInfo getter overrides return
 * unchanged. Its main method hands this class to JReleaseInfoViewer to display that metadata as
 * text or through showInfo.
 */
package com.lanbelor.releaseinfo.hl7v2fhirmapping;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

/**
 * Viewer to see info about last built
 */
public class AppReleaseInfo extends ReleaseInfo {

    /**
     * The value is in milliseconds since the epoch. The getter returns this one shared mutable
     * Date, so a caller that changes it alters what later calls see.
     */
    private static java.util.Date buildDate = new java.util.Date(1763033886544L);
    @Override
    public java.util.Date getBuildDate() {
        return buildDate;
    }
    private static String project = "HL7v2FhirMapping";
    @Override
    public String getProject() {
        return project;
    }
    /**
     * This is kept as a separate string, and nothing in the code ties it to buildDate.
     */
    private static String buildTimeStamp = "2025-11-13T11:21:50Z";
    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }
    private static String copyright = "Example Corp.";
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
    private static String company = "Example Corp.";
    @Override
    public String getCompany() {
        return company;
    }
    private static String buildHost = "buildhost.example 203.0.113.58";
    @Override
    public String getBuildHost() {
        return buildHost;
    }
    private static String buildNumber = "1209";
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
        // The length check stops args[0] from throwing when there are no arguments. Only an exact
        // "-t" selects text output.
        if (args.length!=0&&args[0].equals("-t")){
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else {
            // No arguments, or any first argument other than "-t", leads here.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
