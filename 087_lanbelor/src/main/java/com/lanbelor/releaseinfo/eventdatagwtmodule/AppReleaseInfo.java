package com.lanbelor.releaseinfo.eventdatagwtmodule;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Fixed values returned through the ReleaseInfo getters; main shows them through
 * JReleaseInfoViewer.
 */
public class AppReleaseInfo extends ReleaseInfo
	{

	/**
	 * Epoch milliseconds, held apart from buildTimeStamp, so changing one does not update the
	 * other.
	 */
	private static Date buildDate = new Date(1735602956697L);
	//public methods
	/**
		@return build date
	
	 */
	@Override
	public Date getBuildDate()
		{
		return buildDate;}
	

	private static String project = "EventDataGwtModule";
	//public methods
	/**
		@return project
	
	 */
	@Override
	public String getProject()
		{
		return project;}
	

	private static String buildTimeStamp = "2024-12-30T23:49:13Z";
	//public methods
	/**
		@return build time stamp
	
	 */
	@Override
	public String getBuildTimeStamp()
		{
		return buildTimeStamp;}
	

	private static String copyright = "Acme Software GmbH.";
	//public methods
	/**
		@return copyright
	
	 */
	@Override
	public String getCopyright()
		{
		return copyright;}
	

	private static String mail = "office@acme-software.example";
	//public methods
	/**
		@return mail
	
	 */
	@Override
	public String getMail()
		{
		return mail;}
	

	private static String version = "6.1.0";
	//public methods
	/**
		@return version
	
	 */
	@Override
	public String getVersion()
		{
		return version;}
	

	private static String company = "Acme Software GmbH.";
	//public methods
	/**
		@return company
	
	 */
	@Override
	public String getCompany()
		{
		return company;}
	

	private static String buildHost = "build-host.example 203.0.113.10";
	//public methods
	/**
		@return build host
	
	 */
	@Override
	public String getBuildHost()
		{
		return buildHost;}
	

	private static String buildNumber = "331";
	//public methods
	/**
		@return build number
	
	 */
	@Override
	public String getBuildNumber()
		{
		return buildNumber;}
	

	private static String home = "http://www.acme-software.example";
	//public methods
	/**
		@return home
	
	 */
	@Override
	public String getHome()
		{
		return home;}
	
	//the main method
	

	/**
	 *  The main method.
	 *
	 *@param  args              Command line arguments
	 * If -t is passed as first argument then the info is shown as text,
	 * otherwise the info viewer is shown
	 */
	public static void main(final String[] args) throws Exception
		{
		JReleaseInfoViewer view;

		// Any input except a first argument of exactly "-t" opens the viewer, and extra arguments
		// are ignored. The length check stops args[0] throwing on an empty array.
		if (args.length == 0 || !args[0].equals("-t"))
			{
			view=new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
			}
		else
			{
			view=new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
			}

		}
	}
