/*
 * Holds fixed build and project metadata in static fields, each returned by an override of
 * ReleaseInfo. Its main method passes this class to JReleaseInfoViewer, which shows a text listing
 * when the first argument is "-t" and the info view otherwise.
 */
package com.lanbelor.releaseinfo.dtosbase;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
    /**
     * Milliseconds since the epoch. The same Date instance is returned on every call, so a caller
     * that changes it changes it for all later callers.
     */
    private static Date buildDate = new Date(1741475628772L);
    @Override
    public java.util.Date getBuildDate() {
        return buildDate;
    }

    private static String project = "DtosBase";
    @Override
    public String getProject() {
        return project;
    }

    private static String buildTimeStamp = "2025-03-08T23:06:59Z";
    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Company Ltd.";
    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@company.example";
    @Override
    public String getMail() {
        return mail;
    }

    private static String version = "TRUNK-SNAPSHOT";
    @Override
    public String getVersion() {
        return version;
    }

    private static String company = "Example Company Ltd.";
    @Override
    public String getCompany() {
        return company;
    }

    private static String buildHost = "build-host.example 203.0.113.10";
    @Override
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "7343";
    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.company.example";
    @Override
    public String getHome() {
        return home;
    }

    public static void main(String[] args) throws Exception {
        // args.length is checked first so that a run without arguments falls through to showInfo
        // instead of failing on args[0]. Any first argument other than "-t" also shows the info
        // view.
        if(args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }else{
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
