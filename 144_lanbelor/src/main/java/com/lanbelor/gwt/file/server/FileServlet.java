package com.lanbelor.gwt.file.server;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

/**
 * Serves the file named by the request's path info from the folder that getResourcePath gives,
 * answering 304 when the client's copy is still current.
 */
public abstract class FileServlet extends HttpServlet
{
	private static final long serialVersionUID = -4021412264283446170L;

	/**
	 * Folder below which every served file must lie; set by subclasses in initCustom.
	 */
	protected String basePath = null;

	@Override
	public void init() throws ServletException
	{
		initCustom();
	}

	/**
	 * Called once from init; subclasses set basePath here.
	 */
	public void initCustom() throws ServletException
	{
	}

	/**
	 * @return the folder the requested file is looked up in
	 */
	protected String getResourcePath(HttpServletRequest request)
	{
		return basePath;
	}

	/**
	 * Lets a subclass report a change the file date does not show, e.g. of a config file.
	 * 
	 * @param lastModified the If-Modified-Since date of the request
	 * @return true to send the file although it is not newer than lastModified
	 */
	protected boolean decideIfResourceIsModified(long lastModified)
	{
		return false;
	}

	/**
	 * @return the modification date announced for a file last modified at fileLastModified
	 */
	protected long getLatestModifiedFile(long fileLastModified)
	{
		return fileLastModified;
	}

	protected boolean isModified(long lastModifiedNewer, long lastModifiedOlder)
	{
		return lastModifiedNewer > lastModifiedOlder;
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String requestedFile = request.getPathInfo();
		if (requestedFile == null || requestedFile.isEmpty() || "/".equals(requestedFile))
		{
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		String resourcePath = getResourcePath(request);
		File file = new File(resourcePath, requestedFile);
		Path folder = new File(resourcePath).toPath().toAbsolutePath().normalize();
		// A decoded name such as "../x" must not leave the folder.
		if (!file.toPath().toAbsolutePath().normalize().startsWith(folder) || !file.isFile())
		{
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		// HTTP dates have whole seconds only.
		long lastModified = getLatestModifiedFile(file.lastModified()) / 1000 * 1000;
		long ifModifiedSince = request.getDateHeader("If-Modified-Since");
		if (ifModifiedSince != -1 && !isModified(lastModified, ifModifiedSince) && !decideIfResourceIsModified(ifModifiedSince))
		{
			response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			return;
		}

		String contentType = getServletContext().getMimeType(file.getName());
		response.setContentType(contentType != null ? contentType : "application/octet-stream");
		response.setContentLengthLong(file.length());
		response.setDateHeader("Last-Modified", lastModified);

		try (InputStream in = new FileInputStream(file))
		{
			OutputStream out = response.getOutputStream();
			in.transferTo(out);
		}
	}
}
