/*
 * Supplies fixed release metadata for the ArchiveEBP build through the ReleaseInfo getters. Each
 * getter returns a static field, so every instance reports the same values. Only the build date is
 * set in a static initializer when the class loads. Run as a program, the class hands itself to
 * JReleaseInfoViewer, which shows it with showInfo, or as text with showText when asked.
 */
package com.lanbelor.releaseinfo.archiveebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
    
    /**
     * Has no initializer here; the static block at the end fills it when the class loads, before
     * any getter can run.
     */
    private static Date buildDate;
    
    /* (non-Javadoc)
     * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildDate()
     */
    @Override
	public java.util.Date getBuildDate() {
        return AppReleaseInfo.buildDate;
    }
        
    private static String project = "ArchiveEBP";
    
    /* (non-Javadoc)
     * @see com.lanbelor.releaseinfo.ReleaseInfo#getProject()
     */
    @Override
	public String getProject() {
        return AppReleaseInfo.project;
    }
    
    /**
     * Kept as a string apart from buildDate; nothing here ties the two together.
     */
    private static String buildTimeStamp = "2025-03-17T11:51:09Z";

    /* (non-Javadoc)
     * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildTimeStamp()
     */
    @Override
	public String getBuildTimeStamp() {
        return AppReleaseInfo.buildTimeStamp;
    }
    
    private static String copyright = "Example Vendor GmbH.";

    /* (non-Javadoc)
     * @see com.lanbelor.releaseinfo.ReleaseInfo#getCopyright()
     */
    @Override
	public String getCopyright() {
        return AppReleaseInfo.copyright;
    }
    
    private static String mail = "office@vendor.example";

    /* (non-Javadoc)
     * @see com.lanbelor.releaseinfo.ReleaseInfo#getMail()
     */
    @Override
	public String getMail() {
        return AppReleaseInfo.mail;
    }
    
    private static String version = "TRUNK-SNAPSHOT";

    /* (non-Javadoc)
     * @see com.lanbelor.releaseinfo.ReleaseInfo#getVersion()
     */
    @Override
	public String getVersion() {
        return AppReleaseInfo.version;
    }
    
    private static String company = "Example Vendor GmbH.";

    /* (non-Javadoc)
     * @see com.lanbelor.releaseinfo.ReleaseInfo#getCompany()
     */
    @Override
	public String getCompany() {
        return AppReleaseInfo.company;
    }

    private static String buildHost = "build-host.example 203.0.113.187";

    /* (non-Javadoc)
     * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildHost()
     */
    @Override
	public String getBuildHost() {
        return AppReleaseInfo.buildHost;
    }

    /**
     * Stored as a string, so callers get it as text, not as a number.
     */
    private static String buildNumber = "3128";

    /* (non-Javadoc)
     * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildNumber()
     */
    @Override
	public String getBuildNumber() {
        return AppReleaseInfo.buildNumber;
    }

    private static String home = "http://www.vendor.example";

    /* (non-Javadoc)
     * @see com.lanbelor.releaseinfo.ReleaseInfo#getHome()
     */
    @Override
	public String getHome() {
        return AppReleaseInfo.home;
    }

    /**
     * Main method of this component.
     * @param args - parameters for processing method; "-t" shows the info as text
     * @throws Exception - thrown if processing fails
     */
    public static void main(java.lang.String[] args) throws java.lang.Exception {
        // Text mode needs "-t" exactly as the first argument; no arguments, or any other first
        // argument such as "-text", leads to showInfo.
        if (args.length == 0 || !args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
    
	static {
		// A millisecond count since the epoch, wrapped in a Date once at class load and shared by
		// all instances.
		AppReleaseInfo.buildDate = new Date(1742213548237L);
	}
}
