/*
 * Supplies fixed release metadata for one project by overriding each ReleaseInfo getter to return
 * a constant kept in a private static field. The main method passes this class object to
 * JReleaseInfoViewer and picks one of two display calls from the command line.
 */
package com.lanbelor.releaseinfo.spiritqueue;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
    /**
     * The Date constructor takes milliseconds since the epoch; this value and the timestamp string
     * below are set separately, so editing one does not update the other.
     */
    private static Date buildDate=new Date (1718211612248L);

    @Override
    public Date getBuildDate() {return buildDate;}
    
    private static String project = "SpiritQueue";
    
    @Override
    public String getProject() {return project;}
    
    
    
    private static String buildTimeStamp = "2024-06-12T16:59:54Z";
    
    @Override
    public String getBuildTimeStamp() {return buildTimeStamp;}
    
    
    
    private static String copyright = "Example Software GmbH.";
    
    @Override
    public String getCopyright() {return copyright;}
    
    
    
    private static String mail = "office@company.example";
    
    @Override
    public String getMail() {return mail;}
    
    
    
    private static String version = "6.0.0";
    
    @Override
    public String getVersion() {return version;}
    
    
    
    private static String company = "Example Software GmbH.";
    
    @Override
    public String getCompany() {return company;}
    
    
    
    private static String buildHost = "build.company.example 127.0.0.1";
    
    @Override
    public String getBuildHost() {return buildHost;}
    
    
    
    /**
     * Held as text, so callers receive a string, not a number they can compare numerically.
     */
    private static String buildNumber = "68";
    
    @Override
    public String getBuildNumber() {return buildNumber;}
    
    
    
    private static String home = "http://www.company.example";
    
    @Override
    public String getHome() {return home;}
    
    public static void main (String args[]) throws Exception 
    {
        // Only an exact first argument of -t selects showText; no arguments or any other first
        // argument, such as -T, falls through to showInfo.
        if (args.length == 0 || !args[0].equals("-t"))
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer (AppReleaseInfo.class);
            view.showInfo ();
        }
        else
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer (AppReleaseInfo.class);
            view.showText ();
        }
    }
}
