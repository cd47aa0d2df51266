/*
 * Supplies fixed build and release metadata for the ImportExport project by overriding ReleaseInfo
 * getters, each returning a private static field. A command-line entry point passes this class to
 * JReleaseInfoViewer, which displays the values.
 */
package com.lanbelor.releaseinfo.importexport;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * The long is milliseconds since the epoch, as Date(long) takes it; being static, one Date is
     * shared by all instances.
     */
    private static Date buildDate = new Date(1742213444528L);
    @Override
    public Date getBuildDate() { return buildDate; }

    private static String project = "ImportExport";
    @Override
    public String getProject() { return project; }

    private static String buildTimeStamp = "2025-03-17T11:51:09Z";
    @Override
    public String getBuildTimeStamp() { return buildTimeStamp; }

    private static String copyright = "Example Software GmbH.";
    @Override
    public String getCopyright() { return copyright; }

    private static String mail = "office@example-software.example";
    @Override
    public String getMail() { return mail; }

    private static String version = "TRUNK-SNAPSHOT";
    @Override
    public String getVersion() { return version; }

    private static String company = "Example Software GmbH.";
    @Override
    public String getCompany() { return company; }

    private static String buildHost = "build-host.example 203.0.113.187";
    @Override
    public String getBuildHost() { return buildHost; }

    private static String buildNumber = "3128";
    @Override
    public String getBuildNumber() { return buildNumber; }

    private static String home = "http://www.example-software.example";
    @Override
    public String getHome() { return home; }

    public static void main(String[] args)
        throws Exception
    {
        // The length check runs first, so an empty argument array reaches the else branch without
        // an ArrayIndexOutOfBoundsException. Only an exact first argument of -t selects text
        // output, and later arguments are ignored.
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            // This is the default path: the same viewer over this class, but calling showInfo
            // instead of showText.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }

}
