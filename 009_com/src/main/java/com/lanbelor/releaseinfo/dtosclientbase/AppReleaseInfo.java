/*
 * Supplies fixed build metadata: each getter inherited from ReleaseInfo is overridden to return a
 * value held in a private static field. The main method passes this class to JReleaseInfoViewer so
 * the values can be displayed.
 */
package com.lanbelor.releaseinfo.dtosclientbase;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
	private static Date   buildDate      = new Date(1741475494791L);
	@Override public Date   getBuildDate()      {return buildDate;}
	
	private static String project        = "DtosClientBase";
	@Override public String getProject()        {return project;}
	
	private static String buildTimeStamp = "2025-03-08T23:06:59Z";
	@Override public String getBuildTimeStamp() {return buildTimeStamp;}

	private static String copyright     = "Sample Corp.";
	@Override public String getCopyright()      {return copyright;}
	
	private static String mail           = "office@sample-corp.example";
	@Override public String getMail()           {return mail;}
	
	private static String version        = "TRUNK-SNAPSHOT";
	@Override public String getVersion()        {return version;}
	
	private static String company        = "Sample Corp.";
	@Override public String getCompany()        {return company;}

	private static String buildHost      = "build-host.example 203.0.113.10";
	@Override public String getBuildHost()      {return buildHost;}
	
	private static String buildNumber    = "7343";
	@Override public String getBuildNumber()    {return buildNumber;}
	
	private static String home           = "http://www.sample-corp.example";
	@Override public String getHome()           {return home;}

	
	/**
	 * With "-t" as the first argument the viewer is asked for a text rendering through showText;
	 * with no arguments or any other first argument it calls showInfo. Only args[0] is examined,
	 * and the viewer receives the class object rather than an instance.
	 */
	public static void main(String[] args) throws Exception {
		// The length test runs first, so an empty argument array never reaches args[0].
		if(args.length != 0 && ( args[0].equals("-t") )) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {			
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
