package com.lanbelor.releaseinfo.datastoreebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**<p><b>This class is used to provide release information of this application/module</b></p>
<p><span class="element">Description:</span><br>
This <code>class</code> provides current release information of the corresponding 
application/module by implementing the according abstract methods of <a href="ReleaseInfo.html" style="text-decoration: none"><code>ReleaseInfo</code></a>.
</p>
*/
public class AppReleaseInfo extends ReleaseInfo
{
  /**
   * @see ReleaseInfo#getBuildDate()
   */
  private static Date buildDate    = new Date(1742213436245L);
  /**
   * Every value is a static field, so all instances report the same release data.
   */
  public Date getBuildDate() { 
	  return buildDate;
  }

  /**
   * @see ReleaseInfo#getProject()
   */
  private static String project    = "DataStoreEBP";
  public String getProject()
  {
    return project;
  }

  /**
   * @see ReleaseInfo#getBuildTimeStamp()
   */
  private static String buildTimeStamp = "2025-03-17T11:51:09Z";
  public String getBuildTimeStamp()
  {
    return buildTimeStamp;
  }

  /**
   * @see ReleaseInfo#getCopyright()
   */
  private static String copyright  = "Example Vendor Ltd.";
  public String getCopyright()
  {
    return copyright;
  }
  
  /**
   * @see ReleaseInfo#getMail()
   */ 
  private static String mail       = "office@vendor.example";
  public String getMail()
  {
    return mail;
  }

  /**
   * @see ReleaseInfo#getVersion()
   */
  private static String version    = "TRUNK-SNAPSHOT";
  public String getVersion()
  {
    return version;
  }

  /**
   * @see ReleaseInfo#getCompany()
   */
  private static String company    = "Example Vendor Ltd.";
  public String getCompany()
  {
    return company;
  }

  /**
   * @see ReleaseInfo#getBuildHost()
   */
  private static String buildHost  = "build-host.example 203.0.113.10";
  public String getBuildHost()
  {
    return buildHost;
  }

  /**
   * @see ReleaseInfo#getBuildNumber()
   */
  private static String buildNumber = "3128";
  public String getBuildNumber()
  {
    return buildNumber;
  }

  /**
   * @see ReleaseInfo#getHome()
   */
  private static String home       = "http://www.vendor.example";
  public String getHome()
  {
    return home;
  }

  /**
   * Main method for viewing the entries
   */ 
  public static void main(String[] args) throws Exception
  {
    // The length check keeps args[0] from throwing on an empty array. Only "-t" as the first
    // argument gives the text view; anything else opens the info view.
    if(args.length!=0&&args[0].equals("-t"))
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
