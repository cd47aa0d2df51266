/*
 * Supplies fixed release metadata for one module by overriding the ReleaseInfo getters, each of
 * which returns a private static value set when the class loads. The main method passes this class
 * to JReleaseInfoViewer, which shows the metadata as text or as an info view depending on the
 * first argument.
 */
package com.lanbelor.releaseinfo.dsubmanagementgwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
    /**
     * Stored as epoch milliseconds; every call returns this same shared Date object, so a caller
     * that mutates it changes what later callers see.
     */
    private static Date buildDate = new Date(1742213779517L);
    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "DsubManagementGwtModule";
    @Override
    public  String getProject() {
        return project;
    }

    /**
     * Kept separately from buildDate; nothing here derives one from the other.
     */
    private static String buildTimeStamp = "2025-03-17T11:51:09Z";
    @Override
    public  String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Software GmbH.";
    @Override
    public  String getCopyright() {
        return copyright;
    }

    private static String mail = "office@company.example";
    @Override
    public  String getMail() {
        return mail;
    }

    private static String version = "TRUNK-SNAPSHOT";
    @Override
    public  String getVersion() {
        return version;
    }

    private static String company = "Example Software GmbH.";
    @Override
    public  String getCompany() {
        return company;
    }

    private static String buildHost = "build-host.example 203.0.113.10";
    @Override
    public  String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "3128";
    @Override
    public  String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.company.example";
    @Override
    public  String getHome() {
        return home;
    }


    public static void main(String[] args) throws Exception {
        // The length check keeps args[0] from throwing on an empty array; only an exact "-t"
        // selects text output, and any further arguments are ignored.
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer  view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer  view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }


}
