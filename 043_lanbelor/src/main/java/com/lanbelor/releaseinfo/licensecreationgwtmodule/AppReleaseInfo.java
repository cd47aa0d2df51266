/*
 * Supplies fixed build and release metadata for the module by overriding each ReleaseInfo getter
 * with a static value. It also offers a command-line entry point that hands this class to
 * JReleaseInfoViewer. The getters only return their fields, so the values change only by editing
 * this class.
 */
package com.lanbelor.releaseinfo.licensecreationgwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo{
    /**
     * The Date is built from milliseconds since the epoch, giving one fixed build instant.
     */
    private static Date buildDate = new Date(1669137537335L);
    @Override
    public Date getBuildDate(){
        return buildDate;
    }

    private static String project = "LicenseCreationGwtModule";
    @Override
    public String getProject(){
        return project;
    }

    private static String buildTimeStamp = "2022-11-22T17:18:12Z";
    @Override
    public String getBuildTimeStamp(){
        return buildTimeStamp;
    }

    private static String copyright = "Example Vendor GmbH.";
    @Override
    public String getCopyright(){
        return copyright;
    }

    private static String mail = "office@vendor.example";
    @Override
    public String getMail(){
        return mail;
    }

    private static String version = "6.0.0";
    @Override
    public String getVersion(){
        return version;
    }

    private static String company = "Example Vendor GmbH.";
    @Override
    public String getCompany(){
        return company;
    }

    private static String buildHost = "jenkins 10.10.8.68";
    @Override
    public String getBuildHost(){
        return buildHost;
    }

    private static String buildNumber = "792";
    @Override
    public String getBuildNumber(){
        return buildNumber;
    }

    private static String home = "http://www.vendor.example";
    @Override
    public String getHome(){
        return home;
    }

    public static void main(String[] args) throws Exception{
        // Checking args.length first keeps args[0] from throwing on an empty argument list; only a
        // first argument of exactly -t selects showText, and anything else falls through to
        // showInfo.
        if(args.length!=0 && args[0].equals("-t")){
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
