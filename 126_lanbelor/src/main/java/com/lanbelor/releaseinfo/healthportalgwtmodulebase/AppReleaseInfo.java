package com.lanbelor.releaseinfo.healthportalgwtmodulebase;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Contains the defined application Release Info
 */
public class AppReleaseInfo extends ReleaseInfo {
    /**
     * The value is milliseconds since the epoch. The same mutable Date is returned on every call,
     * so a caller that changes it changes it for later callers too.
     */
    private static Date buildDate = new Date(1728948479528l);
   /**
    * Returns the date time for the build
    * @return  returns date time for the build
    */
    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    /**
     * All values are static and fixed at class load; each getter returns them unchanged.
     */
    private static String project = "HealthPortalGwtModuleBase";
   /**
    * Returns name of project
    * @return  the project name
    */
    @Override
    public String getProject() {
        return project;
    }

    /**
     * This string is kept separately from buildDate, and nothing here keeps the two in agreement.
     */
    private static String buildTimeStamp = "2024-10-14T22:55:08Z";
    /**
     * Returns String representation of build time stamp
     * @return  returns String representation of build time stamp
     */
    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Corp.";
   /**
    * Returns the copyright
    * @return  the copyright
    */
    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@company.example";
   /**
    * Returns the email information
    * @return  the email information
    */
    @Override
    public String getMail() {
        return mail;
    }

    private static String version = "6.1.0";
  /**
   * Returns the version of build
   * @return   the version of build
   */
    @Override
    public String getVersion() {
        return version;
    }

    private static String company = "Example Corp.";
   /**
    * Returns the company name
    * @return  the company name
    */
    @Override
    public String getCompany() {
        return company;
    }

    private static String buildHost = "build-host.example 203.0.113.187";
   /**
    * Returns the build host
    * @return  the build host
    */
    @Override
    public String getBuildHost() {
        return buildHost;
    }

    /**
     * The build number is held as a String and returned unparsed.
     */
    private static String buildNumber = "255";
   /**
    * Returns the build number
    * @return  the build number
    */
    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.company.example";
   /**
    * Returns link to home
    * @return link to home
    */
    @Override
    public String getHome() {
        return home;
    }

   /**
    * Runs the release info viewer
    * @param args command line arguments
    * @throws Exception if release info can't be displayed
    *
    */
    public static void main(String[] args) throws Exception {
        // Only "-t" as the first argument selects showText. Any other argument, or none, calls
        // showInfo.
        if (args.length!=0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }


}
