package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Serves a LoaderServlet action ("Act" for a session's plugin, "AppAct" for the application, then with a
 * null session): reads the request parameters from the LoaderData and writes the answer to its stream.
 */
public interface EhrBasePluginServletExecuter {

	public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, STLSoap t) throws Exception;

	public void executeServletRequest(LoaderData loaderData, EhrSessionBase session,
			EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception;
}
