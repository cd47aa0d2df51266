/*
 * Holds fixed build details as static fields and returns each through its ReleaseInfo getter
 * override, so a viewer given this class can read them. The main method builds one viewer and
 * picks its graphical or plain text output from the first argument.
 */
package solvovik;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * This is an instance of a ReleaseInfo class which contains all relevant data
 * belonging to a generated ReleaseInfo module. The main shows the data in a
 * JReleaseInfoViewer, as plain text when started with "-t".
 **/
public class AppReleaseInfo extends ReleaseInfo

{
	/**
	 * The date comes from a fixed count of milliseconds since the epoch, and every call to the
	 * getter returns this same Date object.
	 */
	private static Date buildDate = new Date(1626359503839L);
	@Override public Date getBuildDate() {return buildDate;}
	private static String project = "SolvoVik";
	@Override public String getProject() {return project;}
	private static String buildTimeStamp = "20210715-1627";
	@Override public String getBuildTimeStamp() {return buildTimeStamp;}
	private static String copyright = "Example Vendor GmbH.";
	@Override public String getCopyright() {return copyright;}
	private static String mail = "office@vendor.example";
	@Override public String getMail() {return mail;}
	private static String version = "TS-3.3.0-SNAPSHOT";
	@Override public String getVersion() {return version;}
	private static String buildRevision = "0";
	@Override public String getBuildRevision() {return buildRevision;}
	private static String company = "Example Vendor GmbH.";
	@Override public String getCompany() {return company;}
	private static String buildHost = "jenkins 10.10.8.68";
	@Override public String getBuildHost() {return buildHost;}
	private static String buildNumber = "1121";
	@Override public String getBuildNumber() {return buildNumber;}
	private static String home = "http://www.vendor.example";
	@Override public String getHome() {return home;}

	public static void main (String[] args) throws Exception
	{
		// Only an exact first argument of "-t" selects text output; no arguments, or any other
		// first argument such as "-T", opens showInfo, and later arguments are ignored.
		if (args.length == 0 || !args[0].equals("-t")) {
			// The viewer gets the class itself, not an instance.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}
}
