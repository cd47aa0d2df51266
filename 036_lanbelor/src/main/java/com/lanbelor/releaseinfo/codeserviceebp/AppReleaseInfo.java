/*
 * Supplies fixed release metadata for one project by overriding the ReleaseInfo getters, each
 * returning a private static field, so every instance reports the same values. The main method
 * passes this class to JReleaseInfoViewer, which displays the metadata either as text or through
 * showInfo.
 */
package com.lanbelor.releaseinfo.codeserviceebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

public class AppReleaseInfo extends ReleaseInfo {
    /**
     * Built from a fixed count of milliseconds since the epoch; getBuildDate returns this shared
     * Date object itself, not a copy.
     */
    private static java.util.Date buildDate = new java.util.Date(1742213210800L);

    @Override
    public java.util.Date getBuildDate() {
        return buildDate;
    }

    private static String project = "CodeServiceEBP";

    @Override
    public String getProject() {
        return project;
    }

    private static String buildTimeStamp = "2025-03-17T11:51:09Z";

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Acme Vendor GmbH.";

    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@acmevendor.example";

    @Override
    public String getMail() {
        return mail;
    }

    private static String version = "TRUNK-SNAPSHOT";

    @Override
    public String getVersion() {
        return version;
    }

    private static String company = "Acme Vendor GmbH.";

    @Override
    public String getCompany() {
        return company;
    }

    private static String buildHost = "build-host.example 203.0.113.187";

    @Override
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "3128";

    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.acmevendor.example";

    @Override
    public String getHome() {
        return home;
    }

    /**
     * The viewer is given the class object, not an instance, and which display method runs depends
     * only on the first argument.
     */
    public static void main(String[] args) throws Exception {
        JReleaseInfoViewer view;
        // The length test runs first, so an empty args array never reaches args[0]; "-t" selects
        // text output, and anything else, or no argument, selects showInfo.
        if (((args.length != 0) && (args[0].equals("-t")))) {
            view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
