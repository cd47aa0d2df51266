package com.lanbelor.releaseinfo.xdsviewermoduleebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Central class, which stores all static information about the application
 */
public class AppReleaseInfo extends ReleaseInfo {
    /**
     * Date of application package creation
     */
    private static Date buildDate = new Date(1742213567910L);

    /**
     * Date of application package creation
     *
     * @return date of application package creation
     * @see #buildDate
     */
    @Override
    public Date getBuildDate() {
        // The same static mutable Date is returned on every call, so a caller that changes it
        // changes it for all later callers.
        return buildDate;
    }

    /**
     * Name of application package project
     */
    private static String project = "XdsViewerModuleEBP";

    /**
     * Name of application package project
     *
     * @return name of application package project
     * @see #project
     */
    @Override
    public String getProject() {
        return project;
    }

    /**
     * Timestamp of application build
     */
    private static String buildTimeStamp = "2025-03-17T11:51:09Z";

    /**
     * Timestamp of application build
     *
     * @return timestamp of application build
     * @see #buildTimeStamp
     */
    @Override
    public String getBuildTimeStamp() {
        // This string and buildDate are separate constants, and nothing here keeps them
        // consistent.
        return buildTimeStamp;
    }

    /**
     * Copyright holder
     */
    private static String copyright = "Example Vendor Inc.";

    /**
     * Copyright holder
     *
     * @return copyright holder
     * @see #copyright
     */
    @Override
    public String getCopyright() {
        return copyright;
    }

    /**
     * Contact e-mail address
     */
    private static String mail = "contact@vendor.example";

    /**
     * Contact e-mail address
     *
     * @return contact e-mail address
     * @see #mail
     */
    @Override
    public String getMail() {
        return mail;
    }

    /**
     * Complete version
     */
    private static String version = "TRUNK-SNAPSHOT";

    /**
     * Complete version
     *
     * @return complete version
     * @see #version
     */
    @Override
    public String getVersion() {
        return version;
    }

    /**
     * Publisher of application
     */
    private static String company = "Example Vendor Inc.";

    /**
     * Publisher of application
     *
     * @return publisher of application
     * @see #company
     */
    @Override
    public String getCompany() {
        return company;
    }

    /**
     * Hostname and IPs of build system
     */
    private static String buildHost = "buildhost.example 203.0.113.187";

    /**
     * Hostname and IPs of build system
     *
     * @return Hostname and IPs of build system
     * @see #buildHost
     */
    @Override
    public String getBuildHost() {
        // Hostname and IP are packed into one space-separated string, not separate fields.
        return buildHost;
    }

    /**
     * Build number
     */
    private static String buildNumber = "3128";

    /**
     * Build number
     *
     * @return build number
     * @see #buildNumber
     */
    @Override
    public String getBuildNumber() {
        // The build number is kept as text, so any numeric ordering is up to the caller.
        return buildNumber;
    }

    /**
     * Web address of company (publisher)
     */
    private static String home = "http://www.vendor.example";

    /**
     * Web address of company (publisher)
     *
     * @return web address of company (publisher)
     * @see #home
     */
    @Override
    public String getHome() {
        return home;
    }

    /**
     * Main method
     *
     * @param pArgs Command line parameters (optional<BR>
     *              1. parameter "-t" for text output, graphical output if no parameter was given)
     * @throws Exception any exception
     */
    public static void main(String[] pArgs) throws Exception {
        // The length check comes first so that an empty argument array never reads pArgs[0]. Only
        // an exact "-t" selects text output; anything else opens the graphical view, and extra
        // arguments are ignored.
        if ((pArgs.length != 0) && (pArgs[0].equals("-t"))) {
            // Both branches pass this class, so the viewer reports these getters' values.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }

}
