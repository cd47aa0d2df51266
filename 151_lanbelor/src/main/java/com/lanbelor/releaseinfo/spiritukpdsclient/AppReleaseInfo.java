/*
 * Supplies fixed release metadata for one project by overriding each ReleaseInfo getter with a
 * constant value, and gives a command-line entry point that passes this class to
 * JReleaseInfoViewer for display.
 */
package com.lanbelor.releaseinfo.spiritukpdsclient;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
    /**
     * Built once when the class loads, from a fixed millisecond count; getBuildDate returns this
     * same Date object on every call.
     */
    private static Date buildDate = new Date(1697528206311L);

    @Override
	public Date getBuildDate()
    {
        return buildDate;
    }

    @Override
	public String getProject()
    {
        return "SpiritUkPDSClient";
    }

    @Override
	public String getBuildTimeStamp()
    {
        return "2023-10-17T07:36:35Z";
    }

    @Override
	public String getCopyright()
    {
        return "Sample Company GmbH.";
    }

    @Override
	public String getMail()
    {
        return "office@sample-company.example";
    }

    @Override
	public String getVersion()
    {
        return "6.0.0";
    }

    @Override
	public String getCompany()
    {
        return "Sample Company GmbH.";
    }

    @Override
	public String getBuildHost()
    {
        return "build-host.example 203.0.113.25";
    }

    @Override
	public String getBuildNumber()
    {
        return "32";
    }

    @Override
	public String getHome()
    {
        return "http://www.sample-company.example";
    }

    public static void main(String[] args) throws Exception
    {
        // No arguments, or a first argument other than exactly "-t", selects showInfo; only "-t"
        // selects showText, and any later arguments are ignored.
        if (args.length == 0 || !args[0].equals("-t"))
        {
            // The viewer receives the class itself rather than an instance.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        } else
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
}
