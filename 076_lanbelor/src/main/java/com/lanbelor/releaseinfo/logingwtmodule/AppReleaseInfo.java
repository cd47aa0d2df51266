/*
 * Supplies fixed release metadata for the login module through the getters that ReleaseInfo
 * declares, each returning a static field set when the class loads. main passes this class to
 * JReleaseInfoViewer and shows the data as text when the first argument is -t, and through
 * showInfo otherwise.
 */
package com.lanbelor.releaseinfo.logingwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * <p>The <code>AppReleaseInfo</code> class
 * is the application specific implementation of the {@link ReleaseInfo base class}.</p>
 */
public class AppReleaseInfo extends ReleaseInfo
{
	 	/**
	 	 * Build date as milliseconds since the epoch, wrapped in a Date once at class load;
	 	 * getBuildDate returns that same instance to every caller.
	 	 */
	 	private static Date buildDate = new Date( 1579884080272L);
	    @Override public Date getBuildDate() { return buildDate; }
	 	private static String project = "LoginGwtModule";
	    @Override public String getProject() { return project; }
	 	private static String buildTimeStamp = "2020-01-24T16:37:41Z";
	    @Override public String getBuildTimeStamp() { return buildTimeStamp; }
	 	private static String copyright = "Example Company GmbH.";
	    @Override public String getCopyright() { return copyright; }
	 	private static String mail = "office@company.example";
	    @Override public String getMail() { return mail; }
	 	private static String version = "5.4.0-SNAPSHOT";
	    @Override public String getVersion() { return version; }
	 	private static String company = "Example Company GmbH.";
	    @Override public String getCompany() { return company; }
	 	private static String buildHost = "jenkins-slave 10.10.8.71";
	    @Override public String getBuildHost() { return buildHost; }
	 	private static String buildNumber = "1707";
	    @Override public String getBuildNumber() { return buildNumber; }
	 	private static String home = "http://www.company.example";
	    @Override public String getHome() { return home; }

    
    public static void main(String[] args) throws Exception
    {
        // The length check runs first, so an empty argument array goes to the else branch instead
        // of throwing ArrayIndexOutOfBoundsException; calling equals on the literal also copes
        // with a null first element.
        if ((0 != args.length) && ("-t".equals(args[0])))
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
