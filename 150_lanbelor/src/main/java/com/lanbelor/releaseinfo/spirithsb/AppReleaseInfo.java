/*
 * Supplies fixed build metadata for one project: each value sits in a private static field and is
 * returned unchanged by the matching ReleaseInfo getter, so every instance reports the same data.
 * The main method hands this class to JReleaseInfoViewer and picks text or info display from the
 * first argument.
 */
package com.lanbelor.releaseinfo.spirithsb;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Milliseconds since the epoch, kept apart from buildTimeStamp, so nothing in this class keeps
     * the two in step.
     */
    private static Date buildDate = new Date(1741481642432L);

    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "SpiritHSB";

    @Override
    public String getProject() {
        return project;
    }

    private static String buildTimeStamp = "2025-03-09T00:53:25Z";

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Corp.";

    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@examplecorp.example";

    @Override
    public String getMail() {
        return mail;
    }

    private static String version = "TRUNK-SNAPSHOT";

    @Override
    public String getVersion() {
        return version;
    }

    private static String company = "Example Corp.";

    @Override
    public String getCompany() {
        return company;
    }

    private static String buildHost = "build.examplecorp.example 127.0.0.1";

    @Override
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "4084";

    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.examplecorp.example";

    @Override
    public String getHome() {
        return home;
    }
    
    public static void main(String[] args) throws Exception {
        // The length check guards args[0] when no arguments are given; the match is exact and
        // case-sensitive, and any other first argument, or none, falls to showInfo.
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
    
}
