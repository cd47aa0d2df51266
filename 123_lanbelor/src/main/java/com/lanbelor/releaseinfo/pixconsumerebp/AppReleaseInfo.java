/*
 * Supplies fixed release metadata as static constants, each returned unchanged by an overriding
 * getter of ReleaseInfo. The main method passes this class to JReleaseInfoViewer, which shows it
 * either as text or in its viewer.
 */
package com.lanbelor.releaseinfo.pixconsumerebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
    /**
     * The build date is stored as milliseconds since the epoch. The same mutable Date object is
     * returned on every call, so a caller that changes it changes the value every later caller
     * sees.
     */
    private static Date buildDate = new Date(1742213428980L);
    @Override
	public Date getBuildDate() {
		return buildDate;
	}
	private static String project = "PixConsumerEBP";
	@Override
	public String getProject() {
		return project;
	}
    private static String buildTimeStamp="2025-03-17T11:51:09Z";
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}
	private static String copyright = "Example Apps Ltd.";
	@Override
	public String getCopyright() {
		return copyright;
	}
    private static String mail = "office@exampleapps.example";
	@Override
	public String getMail() {
		return mail;
	}
	private static String version = "TRUNK-SNAPSHOT";
	@Override
	public String getVersion() {
		return version;
	}
	private static String company = "Example Apps Ltd.";
	@Override
	public String getCompany() {
		return company;
	}
	/**
	 * The host name and address are kept together in one string, and the getter returns it without
	 * splitting it.
	 */
	private static String buildHost = "buildhost.example 203.0.113.187";
	@Override
	public String getBuildHost() {
		return buildHost;
	}
	private static String buildNumber = "3128";
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}
	private static String home = "http://www.exampleapps.example";
	@Override
	public String getHome() {
		return home;
	}

	// "-t" prints the release info as text, otherwise it is shown in the viewer
	public static void main(String[] args) throws Exception {
        // The length check comes first so an empty argument array never reaches args[0]. Only an
        // exact, case-sensitive "-t" in first position selects text output, and any other
        // arguments are ignored.
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else {
            // Both branches build the viewer from the class object in the same way and differ only
            // in the display call.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
