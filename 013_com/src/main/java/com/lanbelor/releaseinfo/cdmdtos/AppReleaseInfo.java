/*
 * Supplies fixed release metadata for the CDM DTO build by overriding the ReleaseInfo getters,
 * each of which returns one static string or date set when the class loads. The main method hands
 * this class to JReleaseInfoViewer, which presents the values either as text or through its
 * default info view.
 */
package com.lanbelor.releaseinfo.cdmdtos;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * The build date is stored as a fixed epoch-millisecond value, so every call returns the same
     * Date object.
     */
    private static Date buildDate = new Date(1742213722700L);
    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "CDMDTOs";
    @Override
    public String getProject() {
        return project;
    }

    private static String buildTimeStamp = "2025-03-17T11:51:09Z";
    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Software GmbH.";
    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@examplesoftware.example";
    @Override
    public String getMail() {
        return mail;
    }

    private static String version = "TRUNK-SNAPSHOT";
    @Override
    public String getVersion() {
        return version;
    }

    private static String company = "Example Software GmbH.";
    @Override
    public String getCompany() {
        return company;
    }

    private static String buildHost = "buildhost.example 203.0.113.187";
    @Override
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "3128";
    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.examplesoftware.example";
    @Override
    public String getHome() {
        return home;
    }

    /**
     * If the first argument is exactly "-t", the viewer prints text. An empty argument list or any
     * other first argument falls through to showInfo.
     */
    public static void main(String[] args) throws Exception {
        // The length check runs first, so args[0] is never read when no arguments are given.
        if (args.length != 0 && args[0].equals("-t")) { // -t: print as text
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }

}
