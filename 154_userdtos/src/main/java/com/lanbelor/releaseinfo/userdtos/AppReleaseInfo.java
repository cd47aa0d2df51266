/*
 * Holds fixed release metadata in static fields and returns it through overrides of the
 * ReleaseInfo getters. The main method hands the class to JReleaseInfoViewer, and the first
 * command-line argument decides whether the viewer shows info or text.
 */
package com.lanbelor.releaseinfo.userdtos;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/** This small tool may be used to show short information related to the 
 * last release (-t shows detailed text output).
 **/
public class AppReleaseInfo extends ReleaseInfo {
 
    /**
     * The long value is milliseconds since the epoch, as Date(long) expects.
     */
    private static Date buildDate              = new Date( 1743375484221l );
	@Override
	public java.util.Date getBuildDate()                  { return buildDate; }

    private static String project               = "UserDTOs";
	@Override
    public String getProject ()                           { return project; }


    /**
     * Kept as its own string, so nothing in this class keeps it in step with buildDate.
     */
    private static String buildTimeStamp       = "2025-03-30T22:49:17Z";
	@Override 
    public String getBuildTimeStamp()                     { return buildTimeStamp; }

    private static String copyright            = "Example Company Ltd.";
	@Override 
    public String getCopyright()                          { return copyright; }

    private static String mail                 = "office@company.example";
	@Override 
    public String getMail()                               { return mail; }

    private static String version              = "6.1.0";
	@Override 
    public String getVersion()                            { return version; }

    private static String company              = "Example Company Ltd.";
	@Override 
    public String getCompany()                            { return company; }


    /**
     * A host name and an address are joined by a space and returned as one string.
     */
    private static String buildHost            = "build-host.example 203.0.113.10";
	@Override
    public String getBuildHost()                          { return buildHost; }
    
    
    private static String buildNumber          = "422";
	@Override 
    public String getBuildNumber()                         { return buildNumber; }

	private static String home                 = "http://www.company.example";
	@Override 
    public String getHome()                                { return home; }
	
    
    public static void main(String[] args) throws Exception {
        
	 	// The length check runs first, so an empty args array never reaches args[0]. Only an exact
	 	// "-t" selects text output.
	 	if( args.length==0 || !args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showInfo();
		}
        else { // -t
			// The viewer is built the same way in both branches, so only the display call differs.
			JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showText();
	 	}
    }
}
