package com.lanbelor.releaseinfo.a2r2dtos;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * POJO containing application meta environment information.
 * <p>
 * <b>Tasks</b><br>
 * <ul>
 * <li>Provide meta data for runtime environments like build and version information.</li>
 * </ul>
 * <b>Semantics:</b><br>
 * Follows semantics of ReleaseInfo service. Convenience helper program JReleaseInfoViewer allows access for end users and test scenarios manually.
 * 
 */
public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Static, so every instance reports the same build date. The value is milliseconds since the
	 * epoch.
	 */
	private static Date buildDate = new Date(1752567155097L);

	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "A2R2DTOs";

	@Override
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "2025-07-15T08:08:41Z";

	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Company";

	@Override
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@company.example";

	@Override
	public String getMail() {
		return mail;
	}

	private static String version = "6.1.0";

	@Override
	public String getVersion() {
		return version;
	}

	private static String company = "Example Company";

	@Override
	public String getCompany() {
		return company;
	}

	private static String buildHost = "build-host.example 203.0.113.57";

	@Override
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "1010";

	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.company.example";

	@Override
	public String getHome() {
		return home;
	}

	/**
	 * Both branches pass this class, so the viewer shows the values defined here.
	 */
	public static void main(String[] args) throws Exception {
		// The length check comes first so a run with no arguments takes the else branch instead of
		// reading past the array. Only the exact first argument "-t" selects text output.
		if (args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
