package talretec;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * All release data lives in static fields, so every instance returns identical values.
 */
public class AppReleaseInfo
extends ReleaseInfo
{

	/**
	 * The value is milliseconds since the epoch, as Date(long) expects. It is fixed in the source,
	 * so every call reports the same build date.
	 */
	private static Date buildDate = new Date(1651656829672L);

	/**
	 *@return date of last build BuildDate
	 */
	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "TalreTec";

	/**
	 *@return PROJECT
	 */
	@Override
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "20220504-1121";

	/**
	 *@return time stamp of build
	 */
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Software GmbH.";

	/**
	 *@return copyright
	 */
	@Override
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@example-software.example";

	/**
	 *@return e-mail
	 */
	@Override
	public String getMail() {
		return mail;
	}

	private static String version = "TS-3.3.0-SNAPSHOT";

	/**
	 *@return version
	 */
	@Override
	public String getVersion() {
		return version;
	}

	private static String buildRevision = "0";

	/**
	 *@return BuildRevision
	 */
	@Override
	public String getBuildRevision() {
		return buildRevision;
	}

	private static String company = "Example Software GmbH.";

	/**
	 *@return COMPANY
	 */
	@Override
	public String getCompany() {
		return company;
	}

	private static String buildHost = "jenkins 10.10.8.68";

	/**
	 *@return BuildHost
	 */
	@Override
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "1122";

	/**
	 *@return last build number
	 */
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.example-software.example";

	/**
	 *@return home
	 */
	@Override
	public String getHome() {
		return home;
	}

	/**
	 *@param args if '-t' is passed as first argument all data will be output to terminal, otherwise a window is showed
	 */
	public static void main(String args[])
	throws Exception
	{
		// Text output happens only when the first argument is exactly "-t". No arguments, or any
		// other first argument such as "-T" or "--t", opens the window instead. Later arguments
		// are ignored.
		if(args.length == 0 || !args[0].equals("-t")){
			JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		} else {
			final JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}
}
