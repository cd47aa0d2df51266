package com.lanbelor.releaseinfo.patientmergegwtmoduleebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 *
 * Purpose of the release info:
 *
 *                      1) To store information relevant to the current release
 *                         of the patientmergegwtmoduleebp subproject.
 *
 */

public class AppReleaseInfo extends ReleaseInfo {

	//-------------------------------------------------------------------------------------
	// getBuildDate
	//-------------------------------------------------------------------------------------
	/** 
	 * Method to return build date for this subproject.
	 * 
	 * @return Build date for this subproject.
	 */
		 
    private static Date buildDate = new Date(1705421318600L);
    
    /**
     * The Date is built once from epoch milliseconds when the class loads, not at call time.
     */
    @Override
    public Date getBuildDate() {
    	// Returns the shared static Date itself, so a caller that modifies it changes what every
    	// later call returns.
    	return(buildDate);
    }
    
	//-------------------------------------------------------------------------------------
	// getProject
	//-------------------------------------------------------------------------------------
	/**
	 * Method to return project for this subproject.
	 *
	 * @return Project for this subproject.
	 */
		 
    private static String project = "PatientMergeGwtModuleEBP";
    
    @Override
    public String getProject() {
    	return(project);
    }
    	
	//-------------------------------------------------------------------------------------
	// getBuildTimeStamp
	//-------------------------------------------------------------------------------------
	/**
	 * Method to return build time stamp for this subproject.
	 *
	 * @return Build time stamp for this subproject.
	 */
		 
    private static String buildTimeStamp = "2024-01-16T15:56:11Z";
    
    /**
     * This ISO-8601 UTC string is separate from buildDate and nothing keeps the two in step, so
     * update both together.
     */
    @Override
    public String getBuildTimeStamp() {
    	return(buildTimeStamp);
    }
    	
	//-------------------------------------------------------------------------------------
	// getCopyright
	//-------------------------------------------------------------------------------------
	/**
	 * Method to return copyright for this subproject.
	 *
	 * @return Copyright for this subproject.
	 */
			
    private static String copyright = "Example Vendor GmbH.";
    
    @Override
    public String getCopyright() {
    	return(copyright);
    }
    	
	//-------------------------------------------------------------------------------------
	// getMail
	//-------------------------------------------------------------------------------------
	/**
	 * Method to return the email address for the owner of this subproject.
	 *
	 * @return Email address for this subproject.
	 */

    private static String mail = "office@vendor.example";
    
    @Override
    public String getMail() {
    	return(mail);
    } 


    //-------------------------------------------------------------------------------------
 	// getVersion
 	//-------------------------------------------------------------------------------------
 	/**
 	 * Method to return release version for this subproject.
 	 *
 	 * @return Release version for this subproject.
 	 */
 		 
     private static String version = "6.0.0";
     
     /**
      * The version is plain text, so ordering versions means parsing it, since string order puts
      * "10.0.0" before "6.0.0".
      */
     @Override
     public String getVersion() {
     	return(version);
     }
     
 	//-------------------------------------------------------------------------------------
	// getCompany
	//-------------------------------------------------------------------------------------
	/**
	 * Method to return company for this subproject.
	 *
	 * @return Company for this subproject.
	 */
			
     private static String company = "Example Vendor GmbH.";
     
     @Override
     public String getCompany() {
     	return(company);
     }
     	
	//-------------------------------------------------------------------------------------
	// getBuildHost
	//-------------------------------------------------------------------------------------
	/**
	 * Method to return build host for this subproject.
	 *
	 * @return Build host for this subproject.
	 */
			
     private static String buildHost = "build-host.example 203.0.113.25";
     
     /**
      * Host name and address share one string separated by a space, and callers receive it
      * unsplit.
      */
     @Override
     public String getBuildHost() {
     	return(buildHost);
     }
       
	//-------------------------------------------------------------------------------------
	// getBuildNumber
	//-------------------------------------------------------------------------------------
	/**
	 * Method to return build number for this subproject.
	 *
	 * @return Build number for this subproject.
	 */
			
     private static String buildNumber = "1355";
     
     /**
      * Stored as a string, so the build number is never checked to be numeric.
      */
     @Override
     public String getBuildNumber() {
     	return(buildNumber);
     }

	//-------------------------------------------------------------------------------------   
	// getHome
	//-------------------------------------------------------------------------------------
	/**
	 * Method to return the home url for this subproject.
	 *
	 * @return Home url for this subproject.
	 */
	
     private static String home = "http://www.vendor.example";
     
     @Override
     public String getHome() {
     	return(home);
     }
        
	//-------------------------------------------------------------------------------------   
	// main
	//-------------------------------------------------------------------------------------
	/**
	 * Main method; shows the release info as text with "-t", otherwise in the viewer.
	 * 
	 */
	     
    public static void main (String[] args) throws Exception {
        
        // Checking the length first keeps args[0] from throwing on an empty array. The match is
        // exact and case-sensitive, so any other first argument opens the viewer.
        if (args.length != 0 && args[0].equals("-t")) {
            // Both branches build the viewer from this class, and only the display call differs.
            JReleaseInfoViewer view = new JReleaseInfoViewer (AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer (AppReleaseInfo.class);
            view.showInfo();
        }
        
    }
	       
}
