/*
 * Stand-in for the application server's deployment of a web application of its own (004's identity
 * provider, deployed beside the portal at a context path of its own): the requests of the servlets it
 * filters carry that context path, although the one web application here serves them.
 */
package com.lanbelor.webapp.standin;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.IOException;

/**
 * The filtered requests' context path is the web application's followed by the init parameter
 * "contextPath" (e.g. /identityprovider), which their servlet path then leaves out.
 */
public class WebApplicationContextFilter implements Filter {

	private String contextPath;

	@Override
	public void init(FilterConfig config) {
		contextPath = config.getInitParameter("contextPath");
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		chain.doFilter(new HttpServletRequestWrapper((HttpServletRequest) request) {
			@Override
			public String getContextPath() {
				return super.getContextPath() + contextPath;
			}

			@Override
			public String getServletPath() {
				return super.getServletPath().substring(contextPath.length());
			}
		}, response);
	}
}
