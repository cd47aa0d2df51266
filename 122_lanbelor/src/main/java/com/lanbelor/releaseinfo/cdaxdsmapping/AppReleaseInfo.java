/*
 * Supplies fixed build and release metadata through instance getters, each backed by a private
 * static field, so every instance reports the same values. main passes this class to
 * JReleaseInfoViewer, which displays the information as text or in its viewer depending on the
 * first argument.
 */
package com.lanbelor.releaseinfo.cdaxdsmapping;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
    /**
     * The date comes from a fixed millisecond value and is not derived from the buildTimeStamp
     * string.
     */
    private static Date buildDate = new Date((long) 1742213511833L);
    public Date getBuildDate() { return buildDate; }

    private static String project = "CdaXdsMapping";
    public String getProject() { return project; }

    private static String buildTimeStamp = "2025-03-17T11:51:09Z";
    public String getBuildTimeStamp() { return buildTimeStamp; }

    private static String copyright = "Sample Vendor Co.";
    public String getCopyright() { return copyright; }

    private static String mail = "office@vendor.example";
    public String getMail() { return mail; }

    private static String version = "TRUNK-SNAPSHOT";
    public String getVersion() { return version; }

    private static String company = "Sample Vendor Co.";
    public String getCompany() { return company; }

    private static String buildHost = "buildhost.example 203.0.113.10";
    public String getBuildHost() { return buildHost; }

    private static String buildNumber = "3128";
    public String getBuildNumber() { return buildNumber; }

    private static String home = "http://www.vendor.example";
    public String getHome() { return home; }


    /**
     * Shows the release info; with "-t" as first argument as text, otherwise in the viewer.
     *
     * @param args The command line arguments
     */
    public static void main( String[] args ) throws Exception {
        // Checking the length first keeps an empty argument array from throwing; with no
        // arguments, or any first argument other than -t, control goes to the viewer branch.
        if ( args.length != 0 && args[0].equals( "-t" ) ) {
            JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
            view.showText();
        }
        else {
            JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
            view.showInfo();
        }
    }
}
