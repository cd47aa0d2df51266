/*
 * Runs a named action for one configuration entry sent as XML text, with the action string
 * choosing the path. A value starting with "http" is posted to as a URL, and one starting with "/"
 * is first turned into a URL on this server's local address, port and context path. Anything else
 * is loaded as an ActionEntryClass subclass and called with the session id and the parsed entry.
 * The entry is parsed first on every path, even the URL paths, which post the raw text instead.
 */
package com.lanbelor.gwt.configuration.server;

import com.lanbelor.configuration.abstrac.ActionEntryClass;
import com.lanbelor.configuration.dataobjects.ConfigEntry;
import com.lanbelor.gwt.configuration.client.rpc.ActionService;
import com.lanbelor.gwt.rpc.server.VerboseRemoteServiceServlet;
import com.lanbelor.xml.reader.XmlReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import jakarta.servlet.http.HttpServletRequest;

public class ActionServiceImpl extends VerboseRemoteServiceServlet implements
		ActionService {

	private static final long serialVersionUID = 3096845882553152694L;
	
	/**
	 * One reader is held by the servlet instance and used by every call.
	 */
	private XmlReader xml_reader = new XmlReader();

	@Override
	public String actionEntry(String action, String entry) throws Exception {
		ConfigEntry config_entry = new ConfigEntry(xml_reader.read(entry)
				.getDocumentElement());
		
		if (action.startsWith("http")) {
			actionRequest(action, entry);
		} else if (action.startsWith("/")) {
			HttpServletRequest request = getThreadLocalRequest();
			String scheme = request.getScheme();
			String host = request.getLocalAddr();
			int port = request.getLocalPort();
			String action_url = scheme + "://" + host + ":" + port 
				+ request.getContextPath() + action;
			actionRequest(action_url, entry);
		} else {	

			if (action.startsWith("openurl_")) {
					// in this case the action has to return some information about where to load the url !
					String className = action.replaceAll("openurl_", "");
					// The class is loaded without being initialised, and asSubclass throws
					// ClassCastException when it is not an ActionEntryClass.
					Class<? extends ActionEntryClass> instance = Class.forName(className, false,
							ActionServiceImpl.class.getClassLoader()).asSubclass(ActionEntryClass.class);
					ActionEntryClass action_class = instance.newInstance();
					String reportLoaderUri = action_class.action(getThreadLocalRequest()
							.getSession().getId(), config_entry);
					// The class's result goes back to the client under the same prefix, so the
					// caller can tell it apart from "SUCCESS".
					return "openurl_" + reportLoaderUri;
			} 
			
			// Reached only without the "openurl_" prefix, since that branch returns.
			Class<? extends ActionEntryClass> instance = Class.forName(action, false,
					ActionServiceImpl.class.getClassLoader()).asSubclass(ActionEntryClass.class);
			ActionEntryClass action_class = instance.newInstance();
			action_class.action(getThreadLocalRequest()
					.getSession().getId(), config_entry);
		}
		return "SUCCESS"; //$NON-NLS-1$
	}

	// ------------> handle action request <------------
	
	private void actionRequest(String reload_url, String entry) throws IOException {
		URLConnection connection;
		connection = new URL(reload_url).openConnection();
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setAllowUserInteraction(false);
		// The body has the form entry=<encoded xml>, and UTF-8 URL encoding turns a space into
		// "+".
		String action = "entry=" + URLEncoder.encode(entry, "UTF-8");
		System.out.println("Connect to " + reload_url + "?" + action );
		try (OutputStream poster = connection.getOutputStream()) {
			// The encoded text is plain ASCII, so the default charset of getBytes does not change
			// the bytes.
			poster.write(action.getBytes());
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The response is read fully and printed, but its content is not returned, so only a
		// thrown IOException signals failure to actionEntry.
		try (InputStream in = connection.getInputStream()) {
			getBytes(in, baos);
			System.out.println("Result\n\n" + baos.toString());
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			// Non-IO failures are wrapped so the method keeps its IOException signature.
			throw new IOException(e);
		}
	}

	/**
	 * Copies the stream in 64 KB chunks until read returns -1, then returns all bytes gathered in
	 * os.
	 */
	private byte[] getBytes(InputStream fis, ByteArrayOutputStream os)
			throws Exception {
		byte[] buffer = new byte[1024 * 64];
		int bytes = 0;
		while ((bytes = fis.read(buffer)) != -1) {
			os.write(buffer, 0, bytes);
		}

		return os.toByteArray();
	}

}
