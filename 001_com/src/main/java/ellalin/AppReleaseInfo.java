/*
 * Holds fixed build metadata as static values, each read through a matching instance getter; main
 * passes this class object to a viewer and picks text or info display from the command line.
 */
package ellalin;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
	
/**
 * Every call to getBuildDate returns this one shared Date instance, built from a fixed millisecond
 * epoch value.
 */
private static Date buildDate = new Date(1626359591608L);
public Date getBuildDate() { return buildDate;}

private static String project = "EllaLin";
public String getProject() { return project;}

private static String buildTimeStamp = "20210715-1633";
public String getBuildTimeStamp() { return buildTimeStamp;}

private static String copyright = "Example Vendor Ltd.";
public String getCopyright() { return copyright;}

private static String mail = "office@vendor.example";
public String getMail() { return mail;}

private static String version = "TS-3.3.0-SNAPSHOT";
public String getVersion() { return version;}

private static String buildRevision = "0";
public String getBuildRevision() { return buildRevision;}

private static String company = "Example Vendor Ltd.";
public String getCompany() { return company;}

private static String buildHost = "jenkins 10.10.8.68";
public String getBuildHost() { return buildHost;}

private static String buildNumber = "1121";
public String getBuildNumber() { return buildNumber;}

private static String home = "http://www.vendor.example";
public String getHome() { return home;}	

public static void main(String args[]) throws Exception
{
	// Only a first argument exactly equal to "-t" picks the text path; checking the length first
	// keeps args[0] from being read on an empty array.
	if(args.length != 0 && args[0].equals("-t"))
	{
		  JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class); 
		  view.showText();
	}
	else
	{
		  // No arguments, or any other first argument, end here.
		  JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
		  view.showInfo(); 
	}
}

}
