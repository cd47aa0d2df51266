/*
 * Supplies fixed build metadata for the EvbeRen project by overriding the getters of ReleaseInfo
 * with static values. main shows that metadata through JReleaseInfoViewer, in text form or in the
 * viewer's default form.
 */
package evberen;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
	public AppReleaseInfo() {}
	
	// BUILDDATE
	private static Date buildDate = new Date(1626359589545L);
	public Date getBuildDate() {return buildDate;}
	
	// PROJECT
	private static String project = "EvbeRen";
	public String getProject() {return project;}
	
	// BUILDTIMESTAMP
	private static String buildTimeStamp = "20210715-1633";
	public String getBuildTimeStamp() {return buildTimeStamp;}
	
	// COPYRIGHT
	private static String copyright = "Example-Vendor";
	public String getCopyright() {return copyright;}
	
	// MAIL
	private static String mail = "office@vendor.example";
	public String getMail() {return mail;}
	
	// VERSION
	private static String version = "1.0.0";
	public String getVersion() {return version;}
	
	// COMPANY
	private static String company = "Example-Vendor";
	public String getCompany() {return company;}
	
	// BUILDHOST
	private static String buildHost = "jenkins 10.10.8.68";
	public String getBuildHost() {return buildHost;}

	// BUILDNUMBER
	private static String buildNumber = "1121";
	public String getBuildNumber() {return buildNumber;}
	
	// HOME
	private static String home = "http://www.vendor.example";
	public String getHome() {return home;}
	
	/**
	 * Only "-t" as the first argument selects showText, so "-t" gives text output, while no
	 * arguments or any other first argument calls showInfo.
	 */
	public static void main(String[] args) throws Exception
	{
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
