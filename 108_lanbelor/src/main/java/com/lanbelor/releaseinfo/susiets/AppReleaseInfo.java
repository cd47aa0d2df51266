package com.lanbelor.releaseinfo.susiets;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Every getter returns a static constant. A changed value therefore needs an edit here.
 */
public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Milliseconds since the epoch, as java.util.Date expects.
	 */
	private static Date buildDate = new Date(1659452006028L);
    /**
     * The build date.
     *
     * @return date
     */  
    @Override
    public Date getBuildDate() {
        return AppReleaseInfo.buildDate;
    }

    static private String project = "SusiETS";
    /**
     * The project name.
     *
     * @return string
     */  
    @Override
    public String getProject() {
        return AppReleaseInfo.project;
    }

    /**
     * Held as ISO 8601 text apart from buildDate. Updating one does not change the other.
     */
    static private String buildTimeStamp = "2022-08-02T14:50:04Z";
    /**
     * The build date and time in the ISO 8601 format.
     *
     * @return string
     */  
    @Override
    public String getBuildTimeStamp() {
        return AppReleaseInfo.buildTimeStamp;
    }       

    static private String copyright = "Example Health Systems Inc.";
    /**
     * The copyright text
     *
     * @return string
     */  
    @Override
    public String getCopyright() {
        return AppReleaseInfo.copyright;
    }
       
    static private String mail = "office@healthsystems.example";
    /**
     * The e-mail address.
     *
     * @return string
     */  
    @Override
    public String getMail() {
        return AppReleaseInfo.mail;
    }
       
    static private String version = "6.0.0";
    /**
     * The version.
     *
     * @return string
     */  
    @Override
    public String getVersion() {
        return AppReleaseInfo.version;
    }
       
    static private String company = "Example Health Systems Inc.";
    /**
     * The company.
     *
     * @return string
     */  
    @Override
    public String getCompany() {
        return AppReleaseInfo.company;
    }
    
              
    static private String buildHost = "jenkins 10.10.8.68";
    /**
     * The build host.
     *
     * @return string
     */  
    @Override
    public String getBuildHost() {
        return AppReleaseInfo.buildHost;
    }
    
    static private String buildNumber = "653";
    /**
     * The build number.
     *
     * @return string
     */  
    @Override
    public String getBuildNumber() {
        return AppReleaseInfo.buildNumber;
    }
    
    static private String home = "http://www.healthsystems.example";
    /**
     * The company's home page.
     *
     * @return string
     */  
    @Override
    public String getHome() {
        return AppReleaseInfo.home;
    }
        
	/**
	 * Shows the release info as text when called with -t, otherwise in the viewer.
	 */
	static public void main(String[] args) throws Exception {
	    // The length test comes first, so running with no arguments opens the viewer instead of
	    // throwing ArrayIndexOutOfBoundsException. Only the first argument is read. Anything other
	    // than -t also opens the viewer.
	    if((args.length != 0) && (args[0].equals("-t"))) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            
            view.showText();
	    }else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            
            view.showInfo();
	    }
	}
}
