/*
 * Supplies fixed project and build metadata to the ReleaseInfo base. Each getter returns a static
 * value set in this class. main passes this class to JReleaseInfoViewer and shows the data as text
 * or through showInfo.
 */
package com.lanbelor.releaseinfo.clearingmanagerebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * <i>AppReleaseInfo</i> Release info of this package
 */
public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Built once from a fixed millisecond count. Every instance returns this same Date object.
	 */
	private static Date buildDate = new Date(1685454541635l);

	@Override
	public Date getBuildDate() {
		return buildDate;
	}

  private static String project = "ClearingManagerEBP";

  @Override
  public String getProject() {
    return project;
  }

  private static String buildTimeStamp = "2023-05-30T13:38:31Z";

  @Override
  public String getBuildTimeStamp() {
    return buildTimeStamp;
  }

  private static String copyright = "Example Software GmbH.";

  @Override
  public String getCopyright() {
    return copyright;
  }

  private static String mail = "office@examplesoftware.example";

  @Override
  public String getMail() {
    return mail;
  }

  private static String version = "6.0.0";

  @Override
  public String getVersion() {
    return version;
  }

  private static String company = "Example Software GmbH.";

  @Override
  public String getCompany() {
    return company;
  }

  private static String buildHost = "build-host.example 203.0.113.10";

  @Override
  public String getBuildHost() {
    return buildHost;
  }

  private static String buildNumber = "1116";

  @Override
  public String getBuildNumber() {
    return buildNumber;
  }

  private static String home = "http://www.examplesoftware.example";

  @Override
  public String getHome() {
    return home;
  }

  public static void main(final String[] args) throws Exception {

    // Checking the length first keeps args[0] from throwing on an empty array. Only "-t" as the
    // first argument selects text output, and anything else falls through to showInfo.
    if (args.length != 0 && args[0].equals("-t")) {
      final JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    } else {
      final JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }

}
