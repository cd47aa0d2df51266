/*
 * Supplies fixed release metadata for one module by overriding each ReleaseInfo getter to return a
 * private static constant set when the class loads. The main method passes the class itself to
 * JReleaseInfoViewer, which then shows the data either through showInfo or as text through
 * showText.
 */
package com.lanbelor.releaseinfo.gwtmodulelanguage;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Built once and shared, so getBuildDate returns the same mutable Date object on every call.
     */
    private static Date buildDate =
            new Date(
                    1742212554143L);

    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project =
            "GwtModuleLanguage";

    @Override
    public String getProject() {
        return project;
    }

    /**
     * Kept apart from buildDate; nothing here checks that the two agree.
     */
    private static String buildTimeStamp =
            "2025-03-17T11:51:09Z";

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright =
            "Example Software Ltd.";

    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail =
            "office@example-software.example";

    @Override
    public String getMail() {
        return mail;
    }

    private static String version =
            "TRUNK-SNAPSHOT";

    @Override
    public String getVersion() {
        return version;
    }

    private static String company =
            "Example Software Ltd.";

    @Override
    public String getCompany() {
        return company;
    }

    private static String buildHost =
            "build-host.example 203.0.113.187";

    @Override
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber =
            "3128";

    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home =
            "http://www.example-software.example";

    @Override
    public String getHome() {
        return home;
    }

    public static void main(String args[])
            throws Exception {

        // Only an exact "-t" as the first argument selects text output. No arguments, any other
        // value, or "-t" in a later position calls showInfo instead.
        if (args.length == 0 || !args[0].equals("-t")) {

            JReleaseInfoViewer view =
                    new JReleaseInfoViewer(AppReleaseInfo.class);

            view.showInfo();

        } else {

            // Both branches build the viewer the same way and differ only in which show method
            // they call.
            JReleaseInfoViewer view =
                    new JReleaseInfoViewer(AppReleaseInfo.class);

            view.showText();
        }
    }
}
