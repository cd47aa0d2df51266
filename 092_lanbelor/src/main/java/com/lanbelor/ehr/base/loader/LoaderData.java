/*
 * Carries a request's parameters and output stream to a servlet executer, with subclass callbacks
 * for the content type and the download file name. LoaderServlet sets the map and the stream
 * before calling the executer, so handlers never touch the servlet API directly.
 */
package com.lanbelor.ehr.base.loader;

import java.io.OutputStream;
import java.util.Map;

public abstract class LoaderData
{
	private OutputStream _outStream = null;	
	private Map<?, ?> _requestParameterMap = null;
	
	/**
	 * In LoaderServlet's subclasses these callbacks become response headers: the content type is
	 * forwarded, and a non-blank file name becomes an attachment Content-disposition header.
	 */
	public abstract void onSetContentType(String p_ContentType);
	public abstract void onSetFileName(String s);

	public String getParameter(String p_ParamName)
	{
		// Needs the map to be set first, or the get call fails. Values are cast to String[] as in
		// a servlet parameter map; only the first value is returned, and a missing or empty entry
		// gives null.
		String[] values = (String[]) _requestParameterMap.get(p_ParamName);
		return (values== null || values.length==0)?null:values[0];
	}
	public void setRequestParameterMap(Map<?, ?> p_RequestParameterMap) 
	{ 
		_requestParameterMap = p_RequestParameterMap; 
	}
	public Map<?, ?> getRequestParameterMap() 
	{ 
		return _requestParameterMap; 
	}
	
	public void setOutStream(OutputStream p_OutStream) 
	{ 
		_outStream = p_OutStream; 
	}
	public OutputStream getOutStream() 
	{ 
		return _outStream; 
	}
}
