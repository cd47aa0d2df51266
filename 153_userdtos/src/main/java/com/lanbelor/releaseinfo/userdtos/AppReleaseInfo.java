/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a static field,
 * and provides a command-line entry point that displays that metadata through JReleaseInfoViewer.
 * The viewer gets the class object, not an instance. The first argument decides between a
 * graphical view and a text view.
 */
package com.lanbelor.releaseinfo.userdtos;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
    /**
     * Holds milliseconds since the epoch, kept apart from the string form in buildTimeStamp.
     */
    private static Date buildDate = new Date(1658832872274L);
    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "UserDTOs";
    @Override
    public String getProject() {
        return project;
    }

    /**
     * An ISO 8601 UTC string, returned as stored with no parsing.
     */
    private static String buildTimeStamp = "2022-07-26T10:52:08Z";
    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Vendor GmbH.";
    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@example-vendor.example";
    @Override
    public String getMail() {
        return mail;
    }

    private static String version = "6.0.0";
    @Override
    public String getVersion() {
        return version;
    }

    private static String company = "Example Vendor GmbH.";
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

    private static String home = "http://www.example-vendor.example";
    @Override
    public String getHome() {
        return home;
    }

    public static void main(String [] args) throws Exception {

        // Only the first argument is checked, case-sensitively, so "-T" or no arguments open the
        // graphical view and later arguments are ignored.
        if (args.length == 0 || !args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            // Reached only when the first argument is exactly "-t".
            view.showText();
        }
    }
}
