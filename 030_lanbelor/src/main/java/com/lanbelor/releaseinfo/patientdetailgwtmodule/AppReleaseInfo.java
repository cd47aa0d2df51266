/*
 * Supplies fixed build and release metadata for the patient detail module by overriding each
 * ReleaseInfo getter to return a private static value set when the class loads. Nothing in the
 * class reassigns these values, so all instances report the same data. The main method passes the
 * class to JReleaseInfoViewer, which either prints the metadata as text or shows it in its viewer.
 */
package com.lanbelor.releaseinfo.patientdetailgwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

public class AppReleaseInfo extends ReleaseInfo {
    private static java.util.Date buildDate = new java.util.Date( 1579884155123L );

    @Override
    public java.util.Date getBuildDate() {
        return buildDate;
    }

    private static String project = "PatientDetailGwtModule";

    @Override
    public String getProject() {
        return project;
    }

    /**
     * Holds an ISO-8601 UTC string (trailing Z), kept separately from the Date held in buildDate.
     */
    private static String buildTimeStamp = "2020-01-24T16:37:41Z";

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

    private static String version = "5.4.0-SNAPSHOT";

    @Override
    public String getVersion() {
        return version;
    }

    private static String company = "Example Vendor GmbH.";

    @Override
    public String getCompany() {
        return company;
    }

    private static String buildHost = "jenkins-slave 10.10.8.71";

    @Override
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "1707";

    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.example-vendor.example";

    @Override
    public String getHome() {
        return home;
    }

    // "-t" prints the release info as text, otherwise it is shown in the viewer
    public static void main( String[] args ) throws Exception {
        // The length check must come first: with no arguments, args[0] would throw
        // ArrayIndexOutOfBoundsException. Any first argument other than "-t", or none at all,
        // falls through to the viewer.
        if ( args.length != 0 && args[0].equals( "-t" ) ) {
            JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
            view.showInfo();
        }
    }
}
