/*
 * Holds fixed build and release details for this module as static strings and a date, each
 * returned by its own instance getter. Also gives a main entry point that hands the class to a
 * viewer, which shows the details either as text or by its other display method.
 */
package com.lanbelor.releaseinfo.startpagegwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Every value here is static, so all instances report the same details.
     */
    private static Date buildDate = new Date(  1580376616114L  );

    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "StartPageGwtModule";

    public String getProject() {
        return project;
    }

    private static String buildTimeStamp = "2020-01-30T09:06:56Z";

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

    private static String version = "5.4.0-SNAPSHOT";
    public String getVersion() {
        return version;
    }

    private static String company = "Example Vendor GmbH.";
    public String getCompany() {
        return company;
    }

    private static String buildHost = "jenkins-slave 10.10.8.71";
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "1716";
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.vendor.example";
    public String getHome() {
        return home;
    }

    public static void main(String[] args) throws Exception {
        // The length check stops an empty argument list from reaching args[0]. Only an exact "-t"
        // first argument selects showText; anything else, including no arguments, calls showInfo.
        if (args.length != 0 && args[ 0 ].equals( "-t" ))
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
