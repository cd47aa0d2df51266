/*
 * Holds fixed release metadata as static values: project, version, build number, build time and
 * host, and vendor contact. Each value is exposed through an instance getter for ReleaseInfo
 * consumers. main shows this data through JReleaseInfoViewer, as text when the first argument is
 * -t and in the info view otherwise.
 */
package com.lanbelor.releaseinfo.gwtmoduleauthorizationservice;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo 
extends ReleaseInfo{
	
	
	/**
	 * Build instant in milliseconds since the epoch; getBuildTimeStamp returns a separately stored
	 * string rather than a formatting of this value.
	 */
	private static Date buildDate = new Date(1742213196086L);
	public Date getBuildDate(){
		return(buildDate);
	}

	
	private static String project = "GwtModuleAuthorizationService";
	public String getProject(){
		return(project);
	}

	
	private static String buildTimeStamp = "2025-03-17T11:51:09Z";
	public String getBuildTimeStamp(){
		return(buildTimeStamp);
	}

	
	private static String copyright = "Example Corp.";
	public String getCopyright(){
		return(copyright);
	}

	
	private static String mail = "office@vendor.example";
	public String getMail(){
		return(mail);
	}

	
	private static String version = "TRUNK-SNAPSHOT";
	public String getVersion(){
		return(version);
	}

	
	private static String company = "Example Corp.";
	public String getCompany(){
		return(company);
	}

	
	private static String buildHost = "build-host.example 203.0.113.10";
	public String getBuildHost(){
		return(buildHost);
	}

	
	private static String buildNumber = "3128";
	public String getBuildNumber(){
		return(buildNumber);
	}

	
	private static String home = "http://www.vendor.example";
	public String getHome(){
		return(home);
	}

	
	public static void main(String[] args) throws Exception{
		// The length check runs first, so args[0] is read only when an argument exists; no
		// arguments or a first argument other than -t both go to showInfo.
		if (args.length != 0 && args[0].equals("-t")){
			JReleaseInfoViewer rivr = new JReleaseInfoViewer(AppReleaseInfo.class);
			rivr.showText();
		}
		else{
			JReleaseInfoViewer riv = new JReleaseInfoViewer(AppReleaseInfo.class);
			riv.showInfo();
		}
	}
	
}
