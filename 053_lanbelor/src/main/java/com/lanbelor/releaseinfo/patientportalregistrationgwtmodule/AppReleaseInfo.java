/*
 * Supplies fixed build metadata for one module by overriding the ReleaseInfo getters, each
 * returning a private static field set when the class loads. main passes this class to
 * JReleaseInfoViewer, which prints the metadata as text when the first argument is "-t" and
 * otherwise calls showInfo.
 */
package com.lanbelor.releaseinfo.patientportalregistrationgwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * This millisecond epoch value and the string in buildTimeStamp are separate literals, so
     * editing one leaves the other unchanged.
     */
    private static Date buildDate = new Date(1580376919114L);

    @Override
    public Date getBuildDate() {
        // Returns the shared mutable Date itself, so a caller that modifies it changes what every
        // later call returns.
        return buildDate;
    }

    private static String project = "PatientPortalRegistrationGwtModule";

    @Override
    public String getProject() {
        return project;
    }

    private static String buildTimeStamp = "2020-01-30T09:06:56Z";

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Medical Software Ltd.";

    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@medsoft.example";

    @Override
    public String getMail() {
        return mail;
    }

    private static String version = "5.4.0-SNAPSHOT";

    @Override
    public String getVersion() {
        return version;
    }

    private static String company = "Example Medical Software Ltd.";

    @Override
    public String getCompany() {
        return company;
    }

    private static String buildHost = "jenkins-slave 10.10.8.71";

    @Override
    public String getBuildHost() {
        return buildHost;
    }

    /**
     * Kept as a string, so no numeric parsing or checking happens here.
     */
    private static String buildNumber = "1716";

    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.medsoft.example";

    @Override
    public String getHome() {
        return home;
    }

    public static void main(String args[]) throws Exception {
        // The length test runs first so an empty argument array reaches the else branch without
        // indexing args[0]; any other first argument, including "-T", also goes there.
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
