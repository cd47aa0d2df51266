/*
 * Adds the servlet request and response to LoaderData, so that an executer can reach headers, the
 * session and the raw response. LoaderServlet fills both through the setters before dispatching.
 */
package com.lanbelor.ehr.base.loader;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public abstract class HttpLoaderData extends LoaderData
{
	/**
	 * Both fields stay null until their setters are called.
	 */
	private HttpServletRequest req = null;
	private HttpServletResponse rsp = null;

	public void setReq(HttpServletRequest p_Req)
	{
		req = p_Req;
	}

	public HttpServletRequest getReq()
	{
		return req;
	}

	public void setRsp(HttpServletResponse p_Rsp)
	{
		rsp = p_Rsp;
	}

	public HttpServletResponse getRsp()
	{
		return rsp;
	}
	
}
