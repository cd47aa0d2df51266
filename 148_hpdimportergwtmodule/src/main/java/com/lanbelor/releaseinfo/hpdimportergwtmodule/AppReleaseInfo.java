/*
 * Supplies fixed build and project metadata by overriding each ReleaseInfo getter to return a
 * static constant, and offers a command-line entry point that displays it. The main method hands
 * this class to a JReleaseInfoViewer and picks the display mode from the first argument.
 */
package com.lanbelor.releaseinfo.hpdimportergwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Application release information.
 */
public class AppReleaseInfo extends ReleaseInfo {

    /**
     * The build date is stored as milliseconds since the epoch, and getBuildDate returns this same
     * static Date object on every call.
     */
    private static Date      buildDate      = new Date(1618624738448L);
    @Override
    public Date              getBuildDate() { return buildDate; }

    private static String    project        = "HpdImporterGwtModule" ;
    @Override
    public String            getProject() { return project; }

    private static String    buildTimeStamp = "2021-04-17T01:36:09Z" ;
    @Override
    public String            getBuildTimeStamp() { return buildTimeStamp; }

    private static String    copyright      = "Acme Imaging Ltd." ;
    @Override
    public String            getCopyright() { return copyright; }

    private static String    mail           = "office@acme-imaging.example" ;
    @Override
    public String            getMail() { return mail; }

    private static String    version        = "5.4.0-SNAPSHOT" ;
    @Override
    public String            getVersion() { return version; }

    private static String    company        = "Acme Imaging Ltd." ;
    @Override
    public String            getCompany() { return company; }

    private static String    buildHost      = "buildhost.example 203.0.113.71" ;
    @Override
    public String            getBuildHost() { return buildHost; }

    private static String    buildNumber    = "2263" ;
    @Override
    public String            getBuildNumber() { return buildNumber; }

    private static String    home           = "http://www.acme-imaging.example" ;
    @Override
    public String            getHome() { return home; }



    public static void main(String[] args) throws Exception {
        // The length check keeps args[0] from being read on an empty array; only an exact "-t"
        // selects showText, while no arguments or anything else, such as "-T", falls through to
        // showInfo.
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
