package com.lanbelor.releaseinfo.hl7v2httpserver;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Versions description.
 */
public class AppReleaseInfo extends ReleaseInfo {
    /**
     * Epoch milliseconds. All fields are static, so every instance reports the same values.
     */
    private static Date buildDate = new Date(1749565807109l);

    /**
    * @return Returns the the-build-date of ths project. 
    */
    public Date getBuildDate(){
      return buildDate;
    }

    private static String project = "HL7V2HttpServer";

    /**
    * @return Returns symbolic name for the given release (project-name). 
    */
    public String getProject(){
      return project;
    }

    private static String buildTimeStamp = "2025-06-10T14:21:46Z";

    /**
    * @return Returns formated timstamp of build. 
    */
    public String getBuildTimeStamp(){
      return buildTimeStamp;
    }


    private static String copyright = "Example Vendor GmbH.";

    /**
    * @return Returns the copyright-string of the product.
    */
    public String getCopyright(){
      return copyright;
    }

    private static String mail = "office@vendor.example";

    /**
    * @return Returns the web-able mail-address of the build responsible.
    */
    public String getMail(){
      return mail;
    }

    private static String version = "6.1.0";

    /**
    * @return Returns the version (revision number) of the project.
    */
    public String getVersion(){
      return version;
    }

    private static String company = "Example Vendor GmbH.";

    /**
    * @return Returns the main-company of the build responsible.
    */
    public String getCompany(){
      return company;
    }

    private static String buildHost = "build.vendor.example 203.0.113.57";

    /**
    * @return Returns the the host of the build machine. 
    */
    public String getBuildHost(){
      return buildHost;
    }

    private static String buildNumber = "951";

    /**
    * @return Returns the the buildNumber build. 
    */
    public String getBuildNumber(){
      return buildNumber;
    }

    private static String home = "http://www.vendor.example";

    /**
    * @return Returns the Home page of the projekt build responsible.
    */
    public String getHome(){
      return home;
    }

    /**
    * Shows the release info; with "-t" as text.
    *
    * @throws Exception My be thrown if any
    */
    public static void main( String[] args )
    throws Exception
    {
        // Only the first argument is checked, and the length test avoids an index error when no
        // arguments are given. Any other first argument, or none, opens the info view instead of
        // the text output.
        if (args.length != 0 && args[0].equals("-t"))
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
