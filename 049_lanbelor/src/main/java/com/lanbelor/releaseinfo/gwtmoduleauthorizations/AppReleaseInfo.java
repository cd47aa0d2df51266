/*
 * Supplies fixed build and project metadata to the release-info base class: each overridden getter
 * returns a private static field set at class load, so all instances report the same values. main
 * passes this class to JReleaseInfoViewer for display.
 */
package com.lanbelor.releaseinfo.gwtmoduleauthorizations;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;

import java.util.Date;

public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo {


    /**
     * Date(long) reads this literal as milliseconds since the epoch, fixed once at class load.
     */
    private static Date buildDate = new Date(1742212525948L);
    @Override public Date getBuildDate() { return buildDate; }

    private static String project = "GwtModuleAuthorizations";
    @Override public String getProject() { return project; }

    private static String buildTimeStamp = "2025-03-17T11:51:09Z";
    @Override public String getBuildTimeStamp() { return buildTimeStamp; }

    private static String copyright = "Example Vendor Ltd.";
    @Override public String getCopyright() { return copyright; }

    private static String mail = "office@vendor.example";
    @Override public String getMail() { return mail; }

    private static String version = "TRUNK-SNAPSHOT";
    @Override public String getVersion() { return version; }

    private static String company = "Example Vendor Ltd.";
    @Override public String getCompany() { return company; }

    private static String buildHost = "buildhost.example 172.31.0.187";
    @Override public String getBuildHost() { return buildHost; }

    private static String buildNumber = "3128";
    @Override public String getBuildNumber() { return buildNumber; }

    private static String home = "http://www.vendor.example";
    @Override public String getHome() { return home; }


    public static void main(String[] args) throws Exception {

        // Text output is chosen only when the first argument is exactly "-t"; no arguments, or a
        // first argument such as "-x", takes the showInfo branch. The length check runs first, so
        // args[0] is never read on an empty array.
        if (args.length == 0 || !args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }

    }
}
