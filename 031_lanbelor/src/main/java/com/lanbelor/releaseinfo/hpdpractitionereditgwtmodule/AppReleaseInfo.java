/*
 * Supplies fixed build metadata for this module: each ReleaseInfo override returns a private
 * static field set in the source, and main hands the class to JReleaseInfoViewer to display that
 * metadata.
 */
package com.lanbelor.releaseinfo.hpdpractitionereditgwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Each getter is declared above the static field it returns; this order is harmless because
     * static initializers finish during class initialization, before any getter can run.
     */
    @Override
    public Date getBuildDate() { return buildDate; }
    /**
     * Stored as milliseconds since the epoch, not read from the clock at runtime.
     */
    private static Date buildDate = new Date(1618624838645L);

    @Override
    public String getProject() { return project; }
    private static String project = "HpdPractitionerEditGwtModule";

    @Override
    public String getBuildTimeStamp() { return buildTimeStamp; }
    private static String buildTimeStamp = "2021-04-17T01:36:09Z";

    @Override
    public String getCopyright() { return copyright; }
    private static String copyright = "Example Vendor Ltd.";

    @Override
    public String getMail() { return mail; }
    private static String mail = "office@vendor.example";

    @Override
    public String getVersion() { return version; }
    private static String version = "5.4.0-SNAPSHOT";

    @Override
    public String getCompany() { return company; }
    private static String company = "Example Vendor Ltd.";

    @Override
    public String getBuildHost() { return buildHost; }
    private static String buildHost = "jenkins-slave 10.10.8.71";

    @Override
    public String getBuildNumber() { return buildNumber; }
    private static String buildNumber = "2263";

    @Override
    public String getHome() { return home; }
    private static String home = "http://www.vendor.example";

    /**
     * Only a first argument exactly equal to -t selects showText; no arguments, or anything else
     * such as -T, falls to showInfo, since equals is case-sensitive.
     */
    public static void main(String[] args) throws Exception {
        if(args.length == 0 || !args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }

}
