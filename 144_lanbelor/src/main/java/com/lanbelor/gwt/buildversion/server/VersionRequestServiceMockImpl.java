package com.lanbelor.gwt.buildversion.server;

import com.lanbelor.gwt.buildversion.client.VersionRequestService;
import com.lanbelor.gwt.rpc.server.VerboseRemoteServiceServlet;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * Mock Version of the VersionRequestServiceImpl for testing purposes.
 *
 */
public class VersionRequestServiceMockImpl extends VerboseRemoteServiceServlet 
		implements VersionRequestService
{

	private static final long serialVersionUID = 6526763060769137044L;

	/*
	 * (non-Javadoc)
	 * @see com.lanbelor.gwt.buildversion.client.VersionRequestService#requestVersion()
	 */
	@Override
	public String[] requestVersion() throws Exception {
		return getVersionString(getReleaseInfo(), null);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lanbelor.gwt.buildversion.client.VersionRequestService#requestVersion(java.lang.String)
	 */
	@Override
	public String[] requestVersion(String locale) throws Exception {
		return getVersionString(getReleaseInfo(), locale);
	}
	
	
	/**
	 * Creates a simple mock object for the ReleaseInfo-data
	 * @return the ReleaseInfo
	 */
	protected ReleaseInfo getReleaseInfo() throws Exception {
		// Returns fixed values and the current time as the build date, so each call shows a
		// different date.
		ReleaseInfo releaseInfo = new ReleaseInfo() {

			private static final long serialVersionUID = 8387552993638569591L;
			
			
			@Override
			public String getVersion() {
				return "5.3.0-SNAPSHOT";
			}
			
			@Override
			public String getProject() {
				return "Portal";
			}
			
			@Override
			public String getMail() {
				return "Mail";
			}
			
			@Override
			public String getHome() {
				return "Home";
			}
			
			@Override
			public String getCopyright() {
				return "Copyright";
			}
			
			@Override
			public String getCompany() {
				return "Company";
			}
			
			@Override
			public String getBuildTimeStamp() {
				return "BuildTimeStamp";
			}
			
			@Override
			public String getBuildNumber() {
				return "821";
			}
			
			@Override
			public String getBuildHost() {
				return "Host";
			}
			
			@Override
			public Date getBuildDate() {
				return new Date();
			}
		};

		return releaseInfo;
	}
	
	
	/*
	 * Helper function to transform the ReleaseInfo object into a correct
	 * string representation.
	 */
	protected String[] getVersionString(ReleaseInfo releaseInfo, String localeString) {
		
		// Default to English
		Locale locale = Locale.ENGLISH;

		if (localeString == null || localeString.isEmpty()) {
			// No Locale string given? Fall back to default: English
		} else {
			// An empty or malformed tag gives a locale with no language, and the formatter then
			// falls back to the JVM's formatting data.
			locale = Locale.forLanguageTag(localeString);
		}
		
		System.out.println("Locale to Use: " + locale.getDisplayLanguage());
		
		String[] info = new String[4];
		
		// Extraction of the project information
		info[0] = releaseInfo.getVersion();
		info[1] = releaseInfo.getBuildNumber();
		
        // Creates a DateFormat for formatting and parsing date/time strings.
        // Creates a date/time formatter with the given date and time formatting styles
        // for the given locale.
        DateFormat dateFormat = DateFormat.getDateTimeInstance( 1, 1, locale );           
        
		info[2] = dateFormat.format(releaseInfo.getBuildDate());
		info[3] = releaseInfo.getProject();
		
		return info;
	}
	
}
