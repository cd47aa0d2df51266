/*
 * Supplies fixed release and build metadata by overriding each ReleaseInfo getter, each of which
 * returns a private static field set once when the class loads. The main method hands this class
 * to JReleaseInfoViewer, which shows the metadata as text when the first argument is "-t" and
 * otherwise through showInfo.
 */
package com.lanbelor.releaseinfo.hl7v2trs;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * The Date is built from a fixed millisecond count, and every call to getBuildDate returns
     * this same shared instance.
     */
    private static Date buildDate = new Date(1777246146034L);
    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "HL7V2TRS";
    @Override
    public String getProject() {
        return project;
    }

    private static String buildTimeStamp = "2026-04-26T22:49:31Z";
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

    private static String version = "6.1.0";
    @Override
    public String getVersion() {
        return version;
    }

    private static String company = "Example Vendor Ltd.";
    @Override
    public String getCompany() {
        return company;
    }

    private static String buildHost = "build-host.example 203.0.113.10";
    @Override
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "812";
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

        // The length check comes first, so running with no arguments takes the else branch instead
        // of failing on args[0]; any first argument other than "-t" also falls through to
        // showInfo.
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
