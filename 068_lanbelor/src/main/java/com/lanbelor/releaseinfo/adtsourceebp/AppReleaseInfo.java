/*
 * Supplies fixed build and release metadata for this module through the ReleaseInfo getters, each
 * of which returns a private static value. Its main method opens a JReleaseInfoViewer on this
 * class. By default the viewer's showInfo is used; when the first argument is exactly "-t",
 * showText is used instead.
 */
package com.lanbelor.releaseinfo.adtsourceebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Held as epoch milliseconds; it is stored separately from buildTimeStamp, and neither value
     * is computed from the other.
     */
    private  static Date buildDate = new Date(1742213484414L);
    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "AdtSourceEBP";
    @Override
    public String getProject() {
        return project;
    }

    private static String buildTimeStamp = "2025-03-17T11:51:09Z";
    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Vendor";
    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@vendor.example";
    @Override
    public String getMail() {
        return mail;
    }

    private static String version = "TRUNK-SNAPSHOT";
    @Override
    public String getVersion() {
        return version;
    }

    private static String company = "Example Vendor";
    @Override
    public String getCompany() {
        return company;
    }

    private static String buildHost = "build-host.example 203.0.113.10";
    @Override
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "3128";
    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.vendor.example";
    @Override
    public String getHome() {
        return home;
    }

    public AppReleaseInfo() {
    }

    public static void main(String[] args) throws Exception {

	    // No arguments, or any first argument other than "-t", takes the showInfo path.
	    if (args.length == 0 || ! args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
        else {
            // Both branches build the viewer the same way and differ only in the show method
            // called.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
}
