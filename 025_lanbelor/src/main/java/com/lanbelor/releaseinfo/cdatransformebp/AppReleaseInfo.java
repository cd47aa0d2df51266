/*
 * Supplies fixed release metadata by overriding the ReleaseInfo getters, each returning a private
 * static value set once when the class loads. The main method passes this class to
 * JReleaseInfoViewer, which shows the values as text or in a window depending on the first
 * argument.
 */
package com.lanbelor.releaseinfo.cdatransformebp;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
@Override
public Date getBuildDate()							{ 	return buildDate;	}
	/**
	 * The Date comes from a fixed millisecond count since the epoch, so every run reports the same
	 * instant.
	 */
	private static Date buildDate = new Date(1742213455006L);

@Override
public String getProject()							{		return project;		}
	private static String project                    	  = "CdaTransformEBP";

@Override
public String getBuildTimeStamp()                     { return buildTimeStamp;                  }
    private static String    buildTimeStamp    	  = "2025-03-17T11:51:09Z";
@Override
public String getCopyright()                          { return copyright;                       }
	private static String    copyright            	  = "Example Corp.";
@Override
public String getMail()                               { return mail;                            }
	private static String    mail                     	  = "office@example-corp.example";
@Override
public String getVersion()                            { return version;                         }
	private static String    version                  	  = "TRUNK-SNAPSHOT";
@Override
public String getCompany()                            { return company;                         }
	private static String    company                     = "Example Corp.";
@Override
public String getBuildHost()                          { return buildHost;                         }
	private static String    buildHost                  	  = "build-host.example 203.0.113.187";
@Override
public String getBuildNumber()						{ return buildNumber; }
	private static String buildNumber					= "3128";
@Override
public String getHome()								{ return home;}
	private static String	 home						= "http://www.example-corp.example";

public static void main(String[] args) throws Exception
{
// The length check runs first, so args[0] is never read when there are no arguments. Only an
// exact, case-sensitive "-t" selects text mode; "-T" or any other argument goes to the GUI path.
if((args.length!=0) && args[0].equals("-t"))
	{
	//
	// shows informations in text-mode
	//
	JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
	view.showText();
	}
else
	{
	//
	// shows informations in gui-mode
	//
	JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
	// Exceptions from the viewer leave main unhandled, as its throws clause allows.
	view.showInfo();
	}
}
}
