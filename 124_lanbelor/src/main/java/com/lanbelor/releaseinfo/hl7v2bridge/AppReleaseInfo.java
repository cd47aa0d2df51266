/*
 * Supplies fixed build and release metadata for the HL7V2Bridge project through instance getters,
 * each returning a static value set once when the class loads. The main method passes this class
 * to JReleaseInfoViewer, which shows that data either as text or in its viewer.
 */
package com.lanbelor.releaseinfo.hl7v2bridge;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
    /**
     * Static, so every instance returns the same Date object.
     */
    private static Date buildDate = new Date(1741476716359L);

    public Date getBuildDate() {
	return buildDate;
    }

    private static String project = "HL7V2Bridge";

    public String getProject() {
	return project;
    }

    /**
     * Kept as a separate string; nothing here derives it from buildDate.
     */
    private static String buildTimeStamp = "2025-03-08T23:06:59Z";

    public String getBuildTimeStamp() {
	return buildTimeStamp;
    }

    private static String copyright = "Example Vendor GmbH.";

    public String getCopyright() {
	return copyright;
    }

    private static String mail = "office@vendor.example";

    public String getMail() {
	return mail;
    }

    private static String version = "TRUNK-SNAPSHOT";

    public String getVersion() {
	return version;
    }

    private static String company = "Example Vendor GmbH.";

    public String getCompany() {
	return company;
    }

    private static String buildHost = "build-host.example 203.0.113.10";

    public String getBuildHost() {
	return buildHost;
    }

    /**
     * Held as a String, not a number.
     */
    private static String buildNumber = "7343";

    public String getBuildNumber() {
	return buildNumber;
    }

    private static String home = "http://www.vendor.example";

    public String getHome() {
	return home;
    }

    // "-t" prints the release info as text, otherwise it is shown in the viewer
    public static void main(String[] args) throws Exception {
	// The length check runs first so args[0] is never read on an empty array; any other first
	// argument, such as "-x", falls through to the viewer.
	if ((args.length != 0) && (args[0].equals("-t"))) {
	    JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
	    view.showText();
	} else {
	    JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
	    view.showInfo();
	}
    }
}
