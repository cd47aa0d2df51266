/*
 * Holds fixed release metadata as static fields, each read through an instance getter, and offers
 * a command-line entry that passes this class to a release-info viewer in either text or info
 * mode.
 */
package torrotro;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;

public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo
{

	/**
	 * The value is milliseconds since the epoch, and every call returns this same mutable Date
	 * instance.
	 */
	private static java.util.Date buildDate = new java.util.Date(1626359500501L);

	public java.util.Date getBuildDate() { return buildDate; }

	private static java.lang.String project = "TorroTro";

	public String getProject() { return project; }

	private static java.lang.String buildTimeStamp = "20210715-1631";

	public String getBuildTimeStamp() { return buildTimeStamp; }

	private static java.lang.String copyright = "Example Vendor GmbH.";

	public String getCopyright() { return copyright; }

	private static java.lang.String mail = "office@vendor.example";

	public String getMail() { return mail; }

	private static java.lang.String version = "TS-3.3.0-SNAPSHOT";

	public String getVersion() { return version; }

	private static java.lang.String buildRevision = "0";

	public String getBuildRevision() { return buildRevision; }

	private static java.lang.String company = "Example Vendor GmbH.";

	public String getCompany() { return company; }

	private static java.lang.String buildHost = "jenkins 10.10.8.68";

	public String getBuildHost() { return buildHost; }

	private static java.lang.String buildNumber = "1121";

	public String getBuildNumber() { return buildNumber; }

	private static java.lang.String home = "http://www.vendor.example";

	public String getHome() { return home; }

	public static void main(String[] args) throws Exception {
		// The length test runs first so that an empty argument list never reaches args[0]; only an
		// exact, case-sensitive "-t" picks text output, so "-T" or no argument falls through to
		// showInfo.
		if (args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
		else {
			// Both branches hand the viewer the class object rather than an instance.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
}
}
