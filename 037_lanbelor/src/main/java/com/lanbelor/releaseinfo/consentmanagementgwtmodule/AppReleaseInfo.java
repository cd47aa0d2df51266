/*
 * Supplies fixed release metadata for one build as static fields, each returned by an overriding
 * getter of ReleaseInfo. The main method passes this class to JReleaseInfoViewer, showing text
 * when the first argument is "-t" and calling showInfo otherwise.
 */
package com.lanbelor.releaseinfo.consentmanagementgwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
	/**
	 * The l suffix makes the epoch-millisecond literal a long, since it exceeds the int range.
	 */
	private static Date buildDate    = new Date(1728949143341l);

	@Override
	public Date         getBuildDate() { return  buildDate;       }
	private static String project       = "ConsentManagementGwtModule";

	@Override
	public String       getProject() { return  project;       }
	private static String buildTimeStamp      = "2024-10-14T22:55:08Z";

	@Override
	public String       getBuildTimeStamp() { return  buildTimeStamp;     }
	private static String copyright     = "Example Corp.";

	@Override
	public String       getCopyright() { return  copyright;     }
	private static String mail          = "office@example-corp.example";
	@Override
	public String       getMail() { return  mail;          }
	private static String version       = "6.1.0";
	@Override
	public String       getVersion() { return  version;       }
	private static String company       = "Example Corp.";
	@Override
	public String       getCompany() { return  company;       }
	private static String buildHost     = "build-host.example 203.0.113.10";
	@Override
	public String       getBuildHost() { return  buildHost;   }
	private static String buildNumber   = "255";
	@Override
	public String       getBuildNumber() { return  buildNumber;}
	private static String home      = "http://www.example-corp.example";
	@Override
	public String       getHome() { return  home;}
	
	

	public static void main(String[] args) throws Exception
	{
		   // The length check comes first so args[0] is read only when an argument exists. No
		   // arguments, or any first argument other than exactly "-t", take the showInfo branch.
		   if (args.length != 0 && args[0].equals("-t")) {
		      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
		      view.showText();
		   } else {
		      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
		      view.showInfo();
		   }
	}
}
