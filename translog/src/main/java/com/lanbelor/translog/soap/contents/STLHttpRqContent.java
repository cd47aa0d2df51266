package com.lanbelor.translog.soap.contents;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.translog.log.obj.STLLevel;

import jakarta.servlet.http.HttpServletRequest;

/**
 * @name				STLHttpRqContent
 * @description			an HTTP request as content, written as its method, URL and query
 */
public class STLHttpRqContent extends STLContent<HttpServletRequest>
{
	public STLHttpRqContent(HttpServletRequest content, String description)
	{
		super(content, description);
	}

	/**
	 * @name				add
	 * @description			adds this content to the log at the level
	 */
	public void add(STL msg, STLLevel level)
	{
		msg.addContent(level, this);
	}

	/**
	 * @name				getRequestURL
	 * @description			the URL of the request
	 */
	public StringBuffer getRequestURL()
	{
		return this.content.getRequestURL();
	}

	protected byte[] write(STL msg)
	{
		String query = this.content.getQueryString();
		return (this.content.getMethod() + " " + this.content.getRequestURL() + (query != null && !query.isEmpty() ? "?" + query : ""))
				.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	public HttpServletRequest read(byte[] out)
	{
		return null;
	}

	public String getType()
	{
		return "HttpRq";
	}
}
