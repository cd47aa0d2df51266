/*
 * Supplies fixed release metadata to ReleaseInfo: each getter override returns a private static
 * constant, and main shows that metadata through JReleaseInfoViewer, either as plain text or as a
 * laid-out view.
 */
package com.lanbelor.releaseinfo.cdrxdstransformation;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
  // **************************************************************************
  private static java.util.Date buildDate    = new java.util.Date(1763253267368L);

  /**
   * The date is built once from a fixed millisecond count since the epoch, and the same Date
   * object is returned on every call, so a caller that changes it changes what later calls see.
   */
  @Override
  public java.util.Date getBuildDate(){return(buildDate);};

  // **************************************************************************
  private static String project = "CDRXdsTransformation";

  @Override
  public String getProject(){return(project);};

  // **************************************************************************
  private static String buildTimeStamp = "2025-11-15T23:50:01Z";

  /**
   * This text timestamp is a separate constant from buildDate; nothing in the class keeps the two
   * in step.
   */
  @Override
  public String getBuildTimeStamp(){return(buildTimeStamp);};

  // **************************************************************************
  private static String copyright = "Example Vendor GmbH.";

  @Override
  public String getCopyright(){return(copyright);};

  // **************************************************************************
  private static String mail = "office@vendor.example";

  @Override
  public String getMail(){return(mail);};

  // **************************************************************************
  private static String version = "6.1.0";

  @Override
  public String getVersion(){return(version);};

  // **************************************************************************
  private static String company = "Example Vendor GmbH.";

  @Override
  public String getCompany(){return(company);};

  // **************************************************************************
  private static String buildHost = "build-host.example 203.0.113.10";

  /**
   * Host name and address are stored together in one string.
   */
  @Override
  public String getBuildHost(){return(buildHost);};

  // **************************************************************************
  private static String buildNumber = "652";

  @Override
  public String getBuildNumber(){return(buildNumber);};

  // **************************************************************************
  private static String home = "http://www.vendor.example";

  @Override
  public String getHome(){return(home);}

  // **************************************************************************
  public static void main(String[] args) throws Exception
  {
    // Checking the length first keeps an empty argument list from failing on args[0]; only an
    // exact "-t" as the first argument selects text, and any other input, including none, opens
    // the layout view.
    if (args.length != 0 && args[0].equals("-t"))
    {
      // Show ReleaseInfo as simple text.
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      // Both branches give the viewer the class itself, not an instance.
      view.showText();
    }
    
    else
    {
      // Show ReleaseInfo as sophisticated layout.
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }
}
