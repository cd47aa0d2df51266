/*
 * Holds fixed build and release metadata in static fields, each returned unchanged by a matching
 * instance getter. main passes this class to JReleaseInfoViewer, which shows the data either as
 * text or in a window.
 */
package com.lanbelor.releaseinfo.ldapcommunication;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
    
    /**
     * The constructor argument is milliseconds since the epoch.
     */
    private static Date buildDate = new Date(1741475587606L);
    public Date getBuildDate() {
        return buildDate;
    }
    
    private static String project = "LdapCommunication";
    public String getProject() {
        return project;
    }
    
    /**
     * Kept as an ISO 8601 UTC string, separate from buildDate.
     */
    private static String buildTimeStamp = "2025-03-08T23:06:59Z";
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }
    
    private static String copyright = "Sample Company Ltd.";
    public String getCopyright() {
        return copyright;
    }
    
    private static String mail = "office@sample-company.example";
    public String getMail() {
        return mail;
    }
    
    private static String version = "TRUNK-SNAPSHOT";
    public String getVersion() {
        return version;
    }
    
    private static String company = "Sample Company Ltd.";
    public String getCompany() {
        return company;
    }
    
    /**
     * Host name and address share one string, separated by a space.
     */
    private static String buildHost = "buildhost.example 172.31.0.187";
    public String getBuildHost() {
        return buildHost;
    }
    
    private static String buildNumber = "7343";
    public String getBuildNumber() {
        return buildNumber;
    }
    
    private static String home = "http://www.sample-company.example";
    public String getHome() {
        return home;
    }
    
    /**
     * For test and demo purpose you can give the "-t" option to print the txt format instead of
     *  opening a gui.
     * 
     */
    public static void main(String[] args) throws Exception {
        // The length test runs first, so an empty args array never reaches args[0]; any other
        // first argument, or none, takes the window branch.
        if (args.length != 0 && args[0].equals("-t")) {
            // The viewer receives the Class object, not an instance.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
