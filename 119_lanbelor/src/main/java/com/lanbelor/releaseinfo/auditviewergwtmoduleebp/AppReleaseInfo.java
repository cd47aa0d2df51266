package com.lanbelor.releaseinfo.auditviewergwtmoduleebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Release information of the AuditViewerGwtModuleEBP project.
 *
 */
public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * The same mutable Date object is returned to every caller, so changing it affects all
	 * instances.
	 */
	private static Date buildDate = new Date(1742213271285L);
	@Override
	public Date getBuildDate()
	{
		return buildDate;
	}

	private static String project = "AuditViewerGwtModuleEBP";
	@Override
	public String getProject()
	{
		return project;
	}

	/**
	 * ISO 8601 text in UTC, as the trailing Z marks.
	 */
	private static String buildTimeStamp = "2025-03-17T11:51:09Z";
	@Override
	public String getBuildTimeStamp()
	{
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor GmbH.";
	@Override
	public String getCopyright()
	{
		return copyright;
	}

	private static String mail = "office@vendor.example";
	@Override
	public String getMail()
	{
		return mail;
	}

	private static String version = "TRUNK-SNAPSHOT";
	@Override
	public String getVersion()
	{
		return version;
	}

	private static String company = "Example Vendor GmbH.";
	@Override
	public String getCompany()
	{
		return company;
	}

	private static String buildHost = "build-host.example 203.0.113.187";
	@Override
	public String getBuildHost()
	{
		return buildHost;
	}

	private static String buildNumber = "3128";
	@Override
	public String getBuildNumber()
	{
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";
	@Override
	public String getHome()
	{
		return home;
	}

	/**
	 * This method uses the provided command line argument to render a release info according to the specification:
	 * <ul>
	 *     <li>-t: text output</li>
	 *     <li>otherwise: graphical output</li>
	 * </ul>
	 *
	 * @param args command line arguments
	 * @throws Exception any unrecoverable problem
	 */

	public static void main(String[] args) throws Exception {

		// The length check comes first so an empty args array never reads args[0]. Only an exact
		// "-t" selects text output. Any other first argument, or none, selects graphical output.
		if (args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();

		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
