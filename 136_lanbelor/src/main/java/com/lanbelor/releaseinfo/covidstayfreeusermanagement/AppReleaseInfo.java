/*
 * Supplies fixed release metadata through the getters that ReleaseInfo declares, each returning a
 * private static value set when the class loads. The main method passes this class to
 * JReleaseInfoViewer, then calls showText when the first argument is "-t" and showInfo otherwise.
 */
package com.lanbelor.releaseinfo.covidstayfreeusermanagement;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
	
/**
 * Creates a new instance.
 */
public AppReleaseInfo() {
	}
	
/**
 * One shared Date object is returned directly by getBuildDate, so a caller that changes it changes
 * what every later caller sees.
 */
private static Date buildDate = new Date(1741478292578L);
@Override
public Date getBuildDate() {
	return buildDate;
	}

private static String project = "CovidStayFreeUserManagement";
@Override
public String getProject() {
	return project;
	}

private static String buildTimeStamp = "2025-03-08T23:06:59Z";
@Override
public String getBuildTimeStamp() {
	return buildTimeStamp;
	}

private static String copyright = "Sample Company GmbH.";
@Override
public String getCopyright() {
	return copyright;
	}

private static String mail = "office@sample-company.example";
@Override
public String getMail() {
	return mail;
	}

private static String version = "TRUNK-SNAPSHOT";
@Override
public String getVersion() {
	return version;
	}

private static String company = "Sample Company GmbH.";
@Override
public String getCompany() {
	return company;
	}

private static String buildHost =
		"build-host.example 203.0.113.10";
@Override
public String getBuildHost() {
	return buildHost;
	}

private static String buildNumber = "7343";
@Override
public String getBuildNumber() {
	return buildNumber;
	}

private static String home = "http://www.sample-company.example";
@Override
public String getHome() {
	return home;
	}

public static void main(String[] args) throws Exception {
	// The length check comes first so that an empty argument array never reaches args[0]. Any
	// other first argument, or none at all, takes the else branch.
	if (args.length != 0 && args[0].equals("-t")) {
		JReleaseInfoViewer view = 
				new JReleaseInfoViewer(AppReleaseInfo.class);
		view.showText();
		}
	else {
		JReleaseInfoViewer view = 
				new JReleaseInfoViewer(AppReleaseInfo.class);
		view.showInfo();
		}
	}

}
