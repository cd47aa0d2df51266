/*
 * Holds fixed build metadata in static fields, each returned by an instance getter, and offers a
 * main entry point that hands this class to JReleaseInfoViewer for display.
 */
package com.lanbelor.releaseinfo.ehrbasemapper;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo{
	/**
	 * The value is a millisecond count since the epoch, and it is static, so every instance
	 * returns the same Date object.
	 */
	private static Date buildDate = new Date(1742213309371L);
	public Date getBuildDate(){  return buildDate; }
	private static String project = "EhrBaseMapper";
	public String getProject(){ 	return project;}
	private static String buildTimeStamp = "2025-03-17T11:51:09Z";
	public String getBuildTimeStamp(){ 	return buildTimeStamp;}
	private static String copyright = "Example Software Co.";
	public String getCopyright(){ 	return copyright;}
	private static String mail = "office@vendor.example";
	public String getMail(){ 	return mail;}
	private static String version = "TRUNK-SNAPSHOT";
	public String getVersion(){ 	return version;}
	private static String company = "Example Software Co.";
	public String getCompany(){ 	return company;}
	private static String buildHost = "build-host.example 203.0.113.10";
	public String getBuildHost(){ 	return buildHost;}
	private static String buildNumber = "3128";
	public String getBuildNumber(){ 	return buildNumber;}
	private static String home = "http://www.vendor.example";
	public String getHome(){ 	return home;}
	
	public static void main(String[] args) throws Exception {		
		// A first argument of -t selects showText, while no arguments or any other first argument
		// selects showInfo; the length check stops args[0] from throwing on an empty array.
		if((args.length != 0)  && (args[0].equals("-t")) ) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
	 
}
