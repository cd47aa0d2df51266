package com.lanbelor.gwt.file.server;

/**
 * FileServlet with lookups of context and init parameters.
 */
public abstract class TempFileServlet extends FileServlet
{
	private static final long serialVersionUID = 3368466227153004011L;

	/**
	 * @return the context parameter of the web application, or null
	 */
	protected String getContextParameterHelper(String name)
	{
		return getServletContext().getInitParameter(name);
	}

	/**
	 * @return the init parameter of this servlet, or null
	 */
	protected String getInitParameterHelper(String name)
	{
		return getInitParameter(name);
	}
}
