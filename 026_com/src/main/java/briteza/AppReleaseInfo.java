/*
 * Supplies fixed build and release values through getters on a ReleaseInfo subclass, each
 * returning a static field so every instance reports the same data; main hands the class itself to
 * a JReleaseInfoViewer for display.
 */
package briteza;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * getBuildDate returns this shared mutable Date itself, so a caller that changes it alters
	 * what every later call returns.
	 */
	private static Date buildDate = new Date(1626359892702L);
	public Date getBuildDate(){
		return buildDate;
	}
	private static String project = "BriteZa";
	public String getProject(){
		return(project);
	}
	private static String buildTimeStamp = "20210715-1627";
	public String getBuildTimeStamp(){
		return(buildTimeStamp);
	}
	private static String copyright = "Example Vendor GmbH.";
	public String getCopyright(){
		return(copyright);
	}
	private static String mail = "office@vendor.example";
	public String getMail(){
		return(mail);
	}
	private static String version = "TS-3.3.0-SNAPSHOT";
	public String getVersion(){
		return(version);
	}
	private static String buildRevision = "0";
	public String getBuildRevision(){
		return(buildRevision);
	}
	private static String company = "Example Vendor GmbH.";
	public String getCompany(){
		return(company);
	}
	private static String buildHost = "jenkins 10.10.8.68";
	public String getBuildHost(){
		return(buildHost);
	}
	private static String buildNumber = "1121";
	public String getBuildNumber(){
		return(buildNumber);
	}
	private static String home = "http://www.vendor.example";
	public String getHome(){
		return(home);
	}

	public static void main(String[] args) throws Exception {
		// The length check runs first so that calling with no arguments reaches showInfo instead
		// of indexing an empty array; only an exact "-t" selects showText, so "-T" still falls
		// through.
		if (args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
