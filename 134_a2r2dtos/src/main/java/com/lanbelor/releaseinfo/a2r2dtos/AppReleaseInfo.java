/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a private static
 * field, so every instance reports the same values. The main method hands this class to
 * JReleaseInfoViewer to display it.
 */
package com.lanbelor.releaseinfo.a2r2dtos;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
    /**
     * Milliseconds since the epoch. The getter returns this shared Date object itself, so a caller
     * that changes it changes what every later call reports.
     */
    private static Date          buildDate = new Date(1735516563043L);
    @Override
    public Date      getBuildDate()        { return buildDate;}

    private static String        project = "A2R2DTOs";
    @Override
    public String         getProject()       { return project; }


    /**
     * This timestamp is held as its own ISO 8601 UTC string and is not derived from buildDate, so
     * the two values are independent.
     */
    private static String        buildTimeStamp = "2024-12-29T23:49:14Z";
    @Override
    public String         getBuildTimeStamp() { return buildTimeStamp; }


    private static String        copyright = "Example Company Ltd.";
    @Override
    public String         getCopyright() { return copyright; }

    private static String mail		= "office@company.example";
    @Override
    public String    	 getMail()		{ return mail; }

    private static String        version = "6.1.0";
    @Override
    public   String         getVersion() { return version; }

    private static String        company = "Example Company Ltd.";
    @Override
    public String         getCompany()       { return company; }

    private static String        buildHost = "build-host.example 203.0.113.187";
    @Override
    public String         getBuildHost()     { return buildHost; }

    /**
     * The build number is kept as a String, so it is never parsed and no numeric range applies.
     */
    private static String        buildNumber = "330";
    @Override
    public String         getBuildNumber()   { return buildNumber; }

    private static String        home = "http://www.company.example";
    @Override
    public String         getHome()    { return home; }

    /** Shows the release info as text with "-t", otherwise in the viewer. */
    public static void main(String[] args) throws Exception { 
		// The length check runs first, so an empty argument array opens the viewer instead of
		// throwing ArrayIndexOutOfBoundsException. Any first argument other than "-t" also opens
		// the viewer.
		if (args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
		else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
    }

}
