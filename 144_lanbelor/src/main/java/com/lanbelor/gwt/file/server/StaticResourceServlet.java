package com.lanbelor.gwt.file.server;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves the resource a subclass finds for a request, with ETag and Last-Modified handling. A
 * resource whose file does not exist goes to handleMissingResources; if that leaves it, the request
 * is forwarded to the container's "default" servlet, which serves the same path from the web
 * application.
 */
public abstract class StaticResourceServlet extends HttpServlet {

	private static final long serialVersionUID = -2815316313869347219L;

	protected static final String INIT_PARAMETER_NAME_ERROR_ON_MISSING_THEME_RESOURCE = "errorOnMissingThemeResource";

	/**
	 * Init parameter "errorOnMissingThemeResource": true answers 404 for a file missing in an
	 * existing theme folder instead of serving the web application's file.
	 */
	protected boolean errorOnMissingThemeResource = false;

	/**
	 * A resource found for a request.
	 */
	public interface StaticResource {

		public File getFile();

		public String getBasePath();

		public long getLastModified();

		public InputStream getInputStream() throws IOException;

		public String getFileName();

		public long getContentLength();
	}

	@Override
	public void init() throws ServletException {
		this.errorOnMissingThemeResource = Boolean.parseBoolean(getInitParameterHelper(INIT_PARAMETER_NAME_ERROR_ON_MISSING_THEME_RESOURCE));
	}

	/**
	 * @return the resource for the request; its file may not exist
	 * @throws IllegalArgumentException for a request that names no valid resource (answered with 400)
	 */
	protected abstract StaticResource getStaticResource(HttpServletRequest request) throws IllegalArgumentException;

	/**
	 * @return true when the response has been sent, false to leave it to the default handling
	 */
	protected boolean handleMissingResources(HttpServletRequest request, HttpServletResponse response, StaticResource resource) throws IOException {
		return false;
	}

	/**
	 * @return the requested path with its leading "/": the path info, or the servlet path for an
	 *         extension mapping
	 */
	protected String getPath(HttpServletRequest request) {
		String pathInfo = request.getPathInfo();
		return pathInfo != null ? pathInfo : request.getServletPath();
	}

	protected String getContextParameterHelper(String name) {
		return getServletContext().getInitParameter(name);
	}

	protected String getInitParameterHelper(String name) {
		return getInitParameter(name);
	}

	/**
	 * Compares canonical paths, so symbolic links and ".." are resolved first.
	 */
	protected boolean canonicalPathStartsWithBaseBath(String basePath, File file) throws IOException {
		String canonicalBasePath = new File(basePath).getCanonicalPath();
		String canonicalPath = file.getCanonicalPath();
		return canonicalPath.equals(canonicalBasePath) || canonicalPath.startsWith(canonicalBasePath + File.separator);
	}

	@Override
	protected void doHead(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doRequest(request, response, true);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doRequest(request, response, false);
	}

	private void doRequest(HttpServletRequest request, HttpServletResponse response, boolean head) throws ServletException, IOException {
		StaticResource resource;
		try {
			resource = getStaticResource(request);
		} catch (IllegalArgumentException e) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		if (resource == null || resource.getFile() == null || !resource.getFile().isFile()) {
			if (!handleMissingResources(request, response, resource)) {
				RequestDispatcher defaultServlet = getServletContext().getNamedDispatcher("default");
				if (defaultServlet != null) {
					defaultServlet.forward(request, response);
				} else {
					response.sendError(HttpServletResponse.SC_NOT_FOUND);
				}
			}
			return;
		}

		String fileName = resource.getFileName();
		// HTTP dates have whole seconds only.
		long lastModified = resource.getLastModified() / 1000 * 1000;
		String eTag = "\"" + fileName + "_" + lastModified + "\"";
		response.setHeader("ETag", eTag);
		response.setDateHeader("Last-Modified", lastModified);

		String ifNoneMatch = request.getHeader("If-None-Match");
		long ifModifiedSince = request.getDateHeader("If-Modified-Since");
		if (ifNoneMatch != null ? ifNoneMatch.equals(eTag) : (ifModifiedSince != -1 && lastModified <= ifModifiedSince)) {
			response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			return;
		}

		String contentType = getServletContext().getMimeType(fileName);
		response.setContentType(contentType != null ? contentType : "application/octet-stream");
		response.setContentLengthLong(resource.getContentLength());
		if (head) {
			return;
		}
		try (InputStream in = resource.getInputStream()) {
			in.transferTo(response.getOutputStream());
		}
	}
}
