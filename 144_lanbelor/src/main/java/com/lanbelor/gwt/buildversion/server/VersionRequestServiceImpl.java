package com.lanbelor.gwt.buildversion.server;

import com.lanbelor.gwt.buildversion.client.VersionRequestService;
import com.lanbelor.gwt.rpc.server.VerboseRemoteServiceServlet;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The server side part of the VersionRequestService. Provides an implementation
 * of a request function call through RPC. Atm this is implemented as a synchronous call. 
 * 
 * By default the corresponding client part for this object is 
 * mapped to a server with the url as defined by the client. By
 * default it is "VersionRequestService", located relative to the
 * module base url. Usage of the client side proxy is as follows:
 * 
 * 		VersionRequestServiceAsync service = VersionRequestService.Util.getInstance();
 * 		service.requestVersion(new VersionRequest());
 * 
 * This depends on an Asynchronous callback implemented like this:
 * 
 * 		class VersionRequest implements AsyncCallback<String[]> { ... }
 * 
 * @see com.lanbelor.gwt.buildversion.client.VersionRequestService
 * @see com.lanbelor.gwt.buildversion.client.VersionRequestServiceAsync
 *
 */
public class VersionRequestServiceImpl extends VerboseRemoteServiceServlet 
		implements VersionRequestService
{

	private static final long serialVersionUID = -5813235865982808092L;
	

	@Override
	public String[] requestVersion() throws Exception {
		return getVersionString(getReleaseInfo(), null);
	}
	
	@Override
	public String[] requestVersion(String locale) throws Exception {
		return getVersionString(getReleaseInfo(), locale);
	}
	
	
	/**
	 * Instantiates the release information class mapped to the
	 * "applicationName" init parameter of the servlet context.
	 * @return the release information of the application
	 */
	protected ReleaseInfo getReleaseInfo() throws Exception {
		System.out.println("requestVersion-START");
		
		// The lookup is keyed by this init parameter, so a deployment that lacks it or uses an
		// unlisted name always fails here.
		String ehrApplicationName = getServletContext().getInitParameter("applicationName");
		
		System.out.println("Try to get version information for application: " + ehrApplicationName);
		String releaseInfoClassName = ReleaseInfoMapper.getReleaseInfoClass(ehrApplicationName);
		
		if (releaseInfoClassName == null || releaseInfoClassName.isEmpty()) {
			throw new IllegalArgumentException("No version information found!");
		} else {
			System.out.println("Version information found!");
			
			System.out.println("Creating version information...");
			
			try {
				Class<?> clazz = Class.forName(releaseInfoClassName);
				// The class must have a public no-argument constructor and implement ReleaseInfo;
				// any failure is rethrown as a generic Exception and the cause is only printed.
				return (ReleaseInfo) clazz.newInstance();
			} catch (Exception ex) {
				ex.printStackTrace();
				
				throw new Exception("There was a problem creating the version information.");
			}
		}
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
			// A tag such as "de" becomes German and is passed to the formatter below.
			locale = Locale.forLanguageTag(localeString);
		}
		
		// Positions are fixed: version, build number, build date, project, in the order the client
		// expects.
		String[] info = new String[4];
		
		// Extraction of the project information
		info[0] = releaseInfo.getVersion();
		info[1] = releaseInfo.getBuildNumber();
		
		// A fixed pattern gives for example "05.03.2024 14:07", formatted in the server's default
		// time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", locale);
		
		info[2] = sdf.format(releaseInfo.getBuildDate());
		info[3] = releaseInfo.getProject();
		
		return info;
	}
	
}
