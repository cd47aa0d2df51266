package com.lanbelor.releaseinfo.spiritgroups;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * The Date is built from a count of milliseconds since the epoch. getBuildDate returns this
     * shared object directly, so any caller that changes it also changes what later calls return.
     */
    private static Date buildDate = new Date(1742212660789L);

    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static  String project = "SpiritGroups";

    @Override
    public String getProject() {
        return project;
    }

    private static  String buildTimeStamp = "2025-03-17T11:51:09Z";

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static  String copyright = "Example Corp.";

    @Override
    public String getCopyright() {
        return copyright;
    }

    private static  String mail = "office@company.example";

    @Override
    public String getMail() {
        return mail;
    }

    private static  String version = "TRUNK-SNAPSHOT";

    @Override
    public String getVersion() {
        return version;
    }

    private static  String company = "Example Corp.";

    @Override
    public String getCompany() {
        return company;
    }

    private static  String buildHost = "build-host.example 203.0.113.10";

    @Override
    public String getBuildHost() {
        return buildHost;
    }

    private static  String buildNumber = "3128";

    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    /**
     * home is declared below this method, but static fields are set when the class loads, before
     * any instance can call getHome.
     */
    @Override
    public String getHome() {
        return home;
    }

    private static  String home = "http://www.company.example";

    public static void main(String[] args) throws Exception {
        // The length check protects args[0]: with no arguments, or with any first argument other
        // than "-t", the else branch runs.
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
	}
}
