package com.lanbelor.releaseinfo.ehrbase;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Built once from a fixed millisecond count since the epoch; getBuildDate returns this one
     * shared Date instance rather than a copy.
     */
    private static Date buildDate = new Date(1742213001430L);

    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "EhrBase";

    public String getProject() {
        return project;
    }


    private static String buildTimeStamp = "2025-03-17T11:51:09Z";

    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Software GmbH.";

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

    private static String company = "Example Software GmbH.";
	
	public String getCompany(){
		return company;
    }

    private static String buildHost = "build-host.example 203.0.113.10";

    public String getBuildHost() {
        return buildHost;
    }

	
	private static String buildNumber = "3128";

	public String getBuildNumber(){
		return buildNumber;
    }

    private static String home = "http://www.vendor.example";
	
	public String getHome(){
		return home;
    }


    /**
     * A first argument of exactly "-t" selects showText; no arguments or any other first argument
     * selects showInfo. The length check stops args[0] from being read on an empty array.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
