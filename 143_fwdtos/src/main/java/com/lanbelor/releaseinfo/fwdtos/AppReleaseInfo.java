/*
 * Supplies fixed release metadata by overriding ReleaseInfo getters, each returning a private
 * static field, and offers a command-line entry point that passes this class to JReleaseInfoViewer
 * to display it, as text for -t and otherwise through showInfo.
 */
package com.lanbelor.releaseinfo.fwdtos;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Date is mutable, and getBuildDate returns this one shared instance, so a caller that changes
     * it changes what every later call sees.
     */
    private static Date buildDate = new Date(1658832813245L);

    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "FWDTOs";

    @Override
    public String getProject() {
        return project;
    }

    private static String buildTimeStamp = "2022-07-26T10:52:08Z";

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Vendor Ltd.";

    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@vendor.example";

    @Override
    public String getMail() {
        return mail;
    }

    private static String version = "6.0.0";

    @Override
    public String getVersion() {
        return version;
    }

    private static String company = "Example Vendor Ltd.";

    @Override
    public String getCompany() {
        return company;
    }

    private static String buildHost = "jenkins 10.10.8.68";

    @Override
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "651";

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
        // The length check runs first so that no arguments never indexes args[0]; any other first
        // argument, or none, falls through to showInfo.
        if ((args.length != 0) && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }

}
