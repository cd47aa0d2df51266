package com.lanbelor.gwt.rpc.server;

import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;

import jakarta.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * Verbose extension of <code>RemoteServiceServlet</code>
 * </p>
 * <p>
 * System property <code>spirit.useGwtModuleBaseUrlFromRequestHeader</code>,
 * when set to true (default is false) will lead to the following mechanic: <br>
 * <br>
 * The GWT-RPC standard implementation determines the <i>GWT Module Root</i>,
 * where the <i>GWT Service Policy Serialization File</i> is placed in.
 * GWT expects a relativeFileName-Parameter, which has an absolute path (relative to GWT Module Root),
 * where the <i>GWT Service Policy Serialization File</i> can be found,
 * e.g. <code>test/clients/client1/rpc.gwt.gwt.rpc</code> <br>
 * <i> com.google.gwt.user.server.rpc.RemoteServiceServlet.getSerializationPolicy(ServletContext, String, String)</i>
 * tries to locate the <i>GWT Module Root</i> by this method:
 * <ol>
 * <li>The value is defined in Web-Config via <i>gwt.codeserver.context</i> or
 * <li>The value is retrieved from HTTP Request Header via <i>gwt.codeserver.context</i>
 * <li>Derive the <i>GWT Module Root</i> from the servlet URI (due to security/proxy reasons]
 * We want to set the GWT Module Root explicitly by
 * a) defining it implementation specific or
 * b) derive it from the HTTP-Header "X-GWT-Module-Base", which is be set by the client and holds the relative URI
 * of the GWT Module
 * </p>
 */
public class VerboseRemoteServiceServlet extends RemoteServiceServlet
{
	private static final long serialVersionUID = -3444668864484396613L;
	protected static final boolean GWT_USE_MODULE_BASE_URL_FROM_REQUEST_HEADER = Boolean.valueOf(System.getProperty("spirit.useGwtModuleBaseUrlFromRequestHeader", "false"));
	
	private static final Logger logger = LogManager.getLogger(VerboseRemoteServiceServlet.class.getName());

	@Override
	protected void doUnexpectedFailure(Throwable e)
	{
		System.out.println("----------------------------------------------------------------------");
		System.out.println("This Exception was catched by GWT (thats not nice, we want to see it!)");
		System.out.println("----------------------------------------------------------------------");
		e.printStackTrace();
		super.doUnexpectedFailure(e);
	}

	@Override
	protected SerializationPolicy doGetSerializationPolicy(HttpServletRequest request, String moduleBaseURL, String strongName)
	{
		logger.debug("UseGwtModuleBaseUrlFromRequestHeader: " + GWT_USE_MODULE_BASE_URL_FROM_REQUEST_HEADER);
		if (GWT_USE_MODULE_BASE_URL_FROM_REQUEST_HEADER)
		{
			// Fetch GWT Module Base Path from HTTP Header,
			// - relative to webcontext root- e.g. relative/path/to/gwtmoduleroot/
			String moduleBaseURLFromRequestHeader = request.getHeader("X-GWT-Module-Base");

			logger.debug("GWT-RPC-Request-Header 'X-GWT-Module-Base': " + moduleBaseURLFromRequestHeader);

			if (moduleBaseURLFromRequestHeader != null && !moduleBaseURLFromRequestHeader.trim().isEmpty())
				moduleBaseURL = moduleBaseURLFromRequestHeader;
		}

		logger.debug("Using moduleBaseURL: " + moduleBaseURL);

		return super.doGetSerializationPolicy(request, moduleBaseURL, strongName);
	}
}
