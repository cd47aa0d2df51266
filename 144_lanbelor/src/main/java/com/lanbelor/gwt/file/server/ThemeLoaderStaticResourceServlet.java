/*
 * Serves static files from a per-application theme folder below the theme configuration directory,
 * choosing the theme for each request. init fixes basePath once. Each request then takes a folder
 * name from the theme cookie, else from the first line of a configuration file, else the default
 * theme, and builds a file below basePath/folder. Both the folder and the file must stay inside
 * their parents before a resource is returned. The configuration file path is shared by all
 * requests, and its modification time is folded into each resource's last-modified value.
 */
package com.lanbelor.gwt.file.server;

import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThemeLoaderStaticResourceServlet extends StaticResourceServlet {

	private static final long				serialVersionUID							= 4985798592319465626L;

	private static final Logger				LOGGER										= LogManager.getLogger(ThemeLoaderStaticResourceServlet.class);

	protected static final String			CONTEXT_PARAMETER_NAME_APPLICATION_NAME		= "applicationName";

	protected static final String			INIT_PARAMETER_NAME_DEFAULT_THEME			= "defaultTheme";

	protected static final String			INIT_PARAMETER_NAME_THEME_CONFIG_FILE		= "themeConfigFile";

	protected File		fileSpiritCfgThemeFolder;

	protected String	applicationName;

	/**
	 * Set by getFolderNameFromPropertyFile and shared by all requests on this instance. It stays
	 * null until that method first runs, and until then getLatestModifiedFile reports only the
	 * resource's own time.
	 */
	protected Path		pathPropertyFile;

	/**
	 * Holds the themeConfigFile init parameter, which is used as a file name relative to basePath.
	 */
	protected String	themeConfigFolderName;

	/**
	 * Theme directory plus application name; every theme folder and served file must lie inside
	 * it.
	 */
	protected String	basePath;

	/**
	 * Used when neither the cookie nor the configuration file names a theme; the defaultTheme init
	 * parameter replaces it.
	 */
	protected String	defaultTheme = "visuapps";

	/**
	 * A missing or blank parameter leaves the field's earlier value in place. basePath is built
	 * last because it needs both the application name and the theme directory.
	 */
	@Override
	public void init() throws ServletException {
		super.init();

		String applicationNameFromContextParameter = getContextParameterHelper(CONTEXT_PARAMETER_NAME_APPLICATION_NAME);
		if (applicationNameFromContextParameter != null && !applicationNameFromContextParameter.trim().isEmpty()) {
			this.applicationName = applicationNameFromContextParameter;
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("ApplicationName: " + this.applicationName);
		}

		String themeConfigFolderNameFromInitParameter = getInitParameterHelper(INIT_PARAMETER_NAME_THEME_CONFIG_FILE);
		if (themeConfigFolderNameFromInitParameter != null && !themeConfigFolderNameFromInitParameter.trim().isEmpty()) {
			this.themeConfigFolderName = themeConfigFolderNameFromInitParameter;
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("ThemeConfigFolderName: " + this.themeConfigFolderName);
		}

		String defaultThemeFromInitParameter = getInitParameterHelper(INIT_PARAMETER_NAME_DEFAULT_THEME);
		if (defaultThemeFromInitParameter != null && !defaultThemeFromInitParameter.trim().isEmpty()) {
			this.defaultTheme = defaultThemeFromInitParameter;
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("DefaultTheme: " + this.defaultTheme);
		}

		this.fileSpiritCfgThemeFolder = SSysCfgImpl.instance().getCfgDirFor("themes", "themes");
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("FileSpiritCfgThemeFolder: " + this.fileSpiritCfgThemeFolder);
		}

		// Example: theme directory /cfg/themes and application shop give /cfg/themes/shop.
		this.basePath = this.fileSpiritCfgThemeFolder.getAbsolutePath() + File.separatorChar + this.applicationName;
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("BasePath: " + this.basePath);
		}
	}

	/**
	 * Maps the request path to a file inside the current theme folder. It throws
	 * IllegalArgumentException when the path is empty, just "/", or escapes the folder. Existence
	 * is only logged, so a resource for a missing file is still returned.
	 */
	@Override
	protected StaticResource getStaticResource(final HttpServletRequest request) throws IllegalArgumentException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Get Static Resource");
		}

		String pathInfo = request.getPathInfo();

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("PathInfo: " + pathInfo);
		}

		String path = getPath(request);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Path: " + path);
		}

		// Requested resource path must exist and not be null,
		// not be empty nor just a "/".
		if (path == null || path.isEmpty() || "/".equals(path)) {
			throw new IllegalArgumentException();
		}

		// The first character is the leading "/" that the check above guarantees. The container
		// has already decoded the path, so encoded "%2e%2e%2f" segments are plain "../" when the
		// containment check below tests them, and a "+" or "%" in a file name stays as it is.
		String resourceName = path.substring(1);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("ResourceName: " + resourceName);
		}

		final ThemePath themePath = getThemePath(request);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("ThemePath: " + themePath);
		}

		// Example: theme path /cfg/themes/shop/dark and path /css/a.css give
		// /cfg/themes/shop/dark/css/a.css.
		final File file = new File(themePath.getPath(), resourceName);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("File: " + file);
		}

		// The first test stops a folder name such as ../other from the cookie or configuration
		// file from leaving basePath. The second stops a resource name from leaving the theme
		// folder, so dark/../light/a.css normalizes to light/a.css and fails.
		if (!isWithinFolder(this.basePath, new File(themePath.getPath())) || !isWithinFolder(themePath.getPath(), file)) {
			LOGGER.warn("Requested resource lies outside of the theme folder");
			throw new IllegalArgumentException();
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("AbsolutePath: " + file.getAbsolutePath());
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Resource exists: " + file.exists());
		}

		return new ThemeStaticResource() {

			public File getFile() {
				return file;
			}

			public String getBasePath() {
				return ThemeLoaderStaticResourceServlet.this.basePath;
			}

			public String getThemePath() {
				return themePath.getPath();
			}

			// Editing the configuration file makes every theme resource report the newer time.
			public long getLastModified() {
				return getLatestModifiedFile(file.lastModified());
			}

			// Opens a new stream on each call; the caller must close it.
			public InputStream getInputStream() throws IOException {
				return new FileInputStream(file);
			}

			public String getFileName() {
				return file.getName();
			}

			public long getContentLength() {
				return file.length();
			}

			@Override
			public String toString() {
				return "File: '" + getFile() + "'; BasePath: '" + getBasePath() + "'; ThemePath: '" + getThemePath() + "'";
			}

		};

	}

	/**
	 * Returns true only after sending an error. It sends 406 when canonicalPathStartsWithBaseBath
	 * rejects a non-blank theme folder against basePath. It sends 404 when
	 * errorOnMissingThemeResource is set and the theme folder exists. Otherwise it returns false.
	 */
	@Override
	protected boolean handleMissingResources(final HttpServletRequest request, final HttpServletResponse response,
			final StaticResource resource) throws IOException {

		if (resource != null && resource instanceof ThemeStaticResource) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Resource is a Theme Static Resource");
			}

			ThemeStaticResource themeResource = (ThemeStaticResource) resource;

			String themePath = themeResource.getThemePath();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("ThemePath: " + themePath);
			}

			if (themePath != null && !themePath.trim().isEmpty()) {

				File themeFolder = new File(themePath);
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("ThemeFolder: " + themeFolder);
				}

				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Check if theme path may be of malicious intent");
				}
				// Check if ThemePath may be a hacking attempt (Directory Traversal Attack)
				if (!canonicalPathStartsWithBaseBath(themeResource.getBasePath(), themeFolder)) {

					// Write error message
					LOGGER.warn("Theme path maybe of malicious intent (Possible Directory Traversal Attack)!");

					// Send 406 HTTP error
					response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE);
					return true;
				}
				if(LOGGER.isDebugEnabled()){
					LOGGER.debug("The theme path does NOT look malicious");					
				}

				// Continue with error
				if (this.errorOnMissingThemeResource) {
					// A missing theme folder falls through to false, so the 404 here is only for a
					// missing file in an existing theme.
					if (themeFolder.exists()) {
						LOGGER.warn("Theme folder does exist, but the requested resource does not!");
						response.sendError(HttpServletResponse.SC_NOT_FOUND);
						return true;
					}
				}

			}
		}

		// Let default handling take place
		return false;
	}

	/**
	 * The cookie is read from the request, so a cookie that ThemeSelectionFilter has just added to
	 * the response takes effect only from the next request.
	 */
	protected ThemePath getThemePath(final HttpServletRequest request) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Get Resource Path");
		}

		String folderName = null;

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Try to get the folder name from cookie");
		}
		folderName = getFolderNameFromCookie(request);

		if (folderName == null || folderName.trim().isEmpty()) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Try to get the folder name from property file");
			}
			// This call also sets pathPropertyFile, so it runs only for requests without a usable
			// cookie.
			folderName = getFolderNameFromPropertyFile(this.themeConfigFolderName);
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("getResourcePath-folderName: " + folderName);
		}

		return new ThemePath(this.basePath, folderName);
	}

	/**
	 * getSession() creates a session when none exists, so a request without one gets a new session
	 * and null.
	 */
	protected String getFolderNameFromSession(final HttpServletRequest request) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Get Folder Name From Session");
		}

		// Get Session
		HttpSession session = request.getSession();

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Trying to get Session-Attribute '" + UtilTheme.SESSION_ATTRIBUTE_THEME + "'");
		}
		String themeFromSession = (String) session.getAttribute(UtilTheme.SESSION_ATTRIBUTE_THEME);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Theme from Session '" + themeFromSession + "'");
		}

		return themeFromSession;
	}

	/**
	 * Returns null when the cookie is absent, blank or not in two parts. Example: dark#12345
	 * yields dark, while dark or dark# split into one part and are rejected with a warning.
	 */
	protected String getFolderNameFromCookie(final HttpServletRequest request) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Get Folder Name From Cookie");
		}

		String foundTheme = null;
		Cookie foundThemeCookie = UtilTheme.getCookieTheme(request);
		if (foundThemeCookie != null) {
			String themeCookieValue = foundThemeCookie.getValue();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Theme-Cookie value '" + themeCookieValue + "'");
			}
			if (themeCookieValue != null && !themeCookieValue.trim().isEmpty()) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Parsing Theme-Cookie value");
				}
				String[] splitThemeCookieValue = UtilTheme.parseThemeCookieValue(themeCookieValue);
				if (splitThemeCookieValue.length == 2) {
					foundTheme = splitThemeCookieValue[0];
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Theme from Cookie '" + foundTheme + "'");
					}
				} else {
					LOGGER.warn("Theme-Cookie value has invalid format!");
				}
			}
		} else {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("No Theme from Cookie available");
			}
		}

		return foundTheme;
	}

	/**
	 * Returns the first line of basePath/fileName when it is non-blank, used as is with any
	 * surrounding spaces. A missing, empty or unreadable file gives defaultTheme.
	 */
	protected String getFolderNameFromPropertyFile(String fileName) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Get Folder Name From Property File");
		}

		String folderName = defaultTheme;

		if (fileName == null || fileName.trim().isEmpty()) {
			fileName = "default";
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("No custom ThemeConfigFile configured -> falling back to file with name '" + fileName + "'");
			}
		}
		// In this class the only caller passes themeConfigFolderName, so each call stores the same
		// path.
		this.pathPropertyFile = Paths.get(this.basePath + File.separatorChar + fileName);

		if (this.pathPropertyFile != null && this.pathPropertyFile.toFile().exists()) {

			List<String> filePropertyLines = null;

			try {
				filePropertyLines = Files.readAllLines(this.pathPropertyFile);

			} catch (IOException e) {
				// A read failure leaves the lines null, which falls back to defaultTheme.
				e.printStackTrace();
			}

			if (filePropertyLines != null && !filePropertyLines.isEmpty()) {

				final String firstLine = filePropertyLines.get(0);

				if (firstLine != null && !firstLine.trim().isEmpty()) {

					folderName = firstLine;
				}

			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Selected theme: " + folderName);
			}

			return folderName;
		}

		return folderName;
	}

	/**
	 * Example: a resource time of 1000 and a configuration file time of 2000 give 2000, while 3000
	 * against 2000 gives 3000. Equal times keep the resource's time because isModified needs
	 * strictly greater.
	 */
	protected long getLatestModifiedFile(long fileLastModified) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Get Latest Modified File");
		}

		long lastModifiedToReturn = fileLastModified;

		if (this.pathPropertyFile != null && this.pathPropertyFile.toFile().exists()) {

			long lastModifiedPropertyFile = this.pathPropertyFile.toFile().lastModified();

			if (LOGGER.isDebugEnabled()) {
				Date datePropertyFileLastModified = new Date(lastModifiedPropertyFile);
				Date dateFileLastModified = new Date(fileLastModified);
				LOGGER.debug("LastModifiedPropertyFile: " + datePropertyFileLastModified);
				LOGGER.debug("LastModifiedFile: " + dateFileLastModified);
			}

			boolean isPropertyFileNewer = isModified(lastModifiedPropertyFile, fileLastModified);

			if (isPropertyFileNewer) {
				lastModifiedToReturn = lastModifiedPropertyFile;
			}

		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("lastModifiedToReturn: " + lastModifiedToReturn);
		}
		if (LOGGER.isDebugEnabled()) {
			Date datelastModifiedToReturn = new Date(lastModifiedToReturn);
			LOGGER.debug("datelastModifiedToReturn: " + datelastModifiedToReturn);
		}
		return lastModifiedToReturn;

	}

	protected boolean isModified(long lastModifiedNewer, long lastModifiedOlder) {
		return lastModifiedNewer > lastModifiedOlder;
	}

	/**
	 * Compares whole path elements after removing . and .. segments, so /a/dark2/x is not inside
	 * /a/dark even though the strings share a prefix.
	 */
	private static boolean isWithinFolder(final String folder, final File file) {
		Path normalizedFolder = Paths.get(folder).toAbsolutePath().normalize();
		Path normalizedFile = file.toPath().toAbsolutePath().normalize();
		return normalizedFile.startsWith(normalizedFolder);
	}

	/**
	 * Joins basePath and the folder name once at construction; getStaticResource tests the joined
	 * path against basePath.
	 */
	protected static class ThemePath {

		private String	folderName;
		private String	basePath;
		private String	path;

		public ThemePath(final String basePath, final String folderName) {
			super();
			this.basePath = basePath;
			this.folderName = folderName;
			this.path = basePath + File.separatorChar + folderName;
		}

		public String getFolderName() {
			return folderName;
		}

		public String getBasePath() {
			return basePath;
		}

		public String getPath() {
			return this.path;
		}

		@Override
		public String toString() {
			return "FolderName: " + this.folderName + " ; BasePath: " + this.basePath + " ; Path: " + this.path;
		}
	}

	/**
	 * Exposes the theme folder so handleMissingResources can check where a missing file was looked
	 * for.
	 */
	public interface ThemeStaticResource extends StaticResource {

		public String getThemePath();

	}
}
