/*
 * Serves theme resources from a per-application folder under the configured themes directory.
 * initCustom sets the inherited basePath and an optional themeConfigFile name before any request.
 * getResourcePath uses the theme cookie's folder only when it lies strictly below basePath, else
 * the first line of a property file. The property file path stored during that lookup and the
 * servlet's creation time together decide whether a cached copy counts as modified.
 */
package com.lanbelor.gwt.file.server;

import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThemeLoaderServlet extends FileServlet
{
	private static final long serialVersionUID = 6859090246531796372L;
	private static final Logger LOGGER = LogManager.getLogger(ThemeLoaderServlet.class);
	protected String pathThemes = null;
	protected File fileSpiritCfgThemeFolder = null;
	protected String applicationName = null;
	protected Path pathPropertyFile = null;
	protected String themeFromInitParameter = null;
	/**
	 * Creation time in epoch milliseconds; a header date older than it counts as modified, so
	 * cached copies refresh after each new instance.
	 */
	protected long initDateTime = new Date().getTime();

	public ThemeLoaderServlet()
	{
		super();
	}

	@Override
	public void initCustom() throws ServletException
	{
		// basePath is built from this at once, so it is ready before any request reaches
		// getResourcePath.
		applicationName = getServletContext().getInitParameter("applicationName");
		LOGGER.debug("ThemeLoaderServlet: ApplicationName '" + applicationName + "'");

		fileSpiritCfgThemeFolder = SSysCfgImpl.instance().getCfgDirFor("themes", "themes");
		basePath = fileSpiritCfgThemeFolder.getAbsolutePath() + File.separatorChar + applicationName;
		LOGGER.debug("ThemeLoaderServlet: BasePath '" + basePath + "'");

		// Null or empty when not configured; getFolderNameFromPropertyFile then reads the file
		// named default.
		themeFromInitParameter = getInitParameter("themeConfigFile");
		LOGGER.debug("ThemeLoaderServlet: Custom ThemeConfigFile from web.xml: " + themeFromInitParameter);
	}

	@Override
	protected String getResourcePath(HttpServletRequest request)
	{
		String folderName = null;

		folderName = getFolderNameFromCookie(request);

		// Keeps only cookie values that resolve strictly below basePath, e.g. dark under
		// /cfg/themes/shop; ../other, an absolute path or . fall back to the property file.
		if (folderName != null && !folderName.trim().isEmpty() && !isInsideBasePath(folderName))
		{
			LOGGER.warn("Theme from Cookie does not denote a folder below the BasePath!");
			folderName = null;
		}

		if (folderName == null || folderName.trim().isEmpty())
		{
			folderName = getFolderNameFromPropertyFile(themeFromInitParameter);
		}

		return basePath + File.separatorChar + folderName;
	}

	private boolean isInsideBasePath(String folderName)
	{
		try
		{
			// Compares by path elements, so /cfg/themes/shop2 is not inside /cfg/themes/shop;
			// unparsable names count as outside.
			Path base = Paths.get(basePath).toAbsolutePath().normalize();
			Path resolved = base.resolve(folderName).normalize();
			return resolved.startsWith(base) && !resolved.equals(base);
		}
		catch (InvalidPathException e)
		{
			return false;
		}
	}

	protected String getFolderNameFromSession(HttpServletRequest request)
	{
		LOGGER.debug("getFolderNameFromSession");
		String themeFromSession = null;
		// getSession() creates a session if the request has none.
		HttpSession session = request.getSession();
		LOGGER.debug("Trying to get Session-Attribute 'design'");
		themeFromSession = (String) session.getAttribute("design");
		LOGGER.debug("Theme from Session '" + themeFromSession + "'");
		return themeFromSession;
	}

	protected String getFolderNameFromCookie(HttpServletRequest request)
	{
		LOGGER.debug("getFolderNameFromCookie");
		String foundTheme = null;

		Cookie foundThemeCookie = UtilTheme.getCookieTheme(request);
		if (foundThemeCookie != null)
		{
			String themeCookieValue = foundThemeCookie.getValue();
			LOGGER.debug("Theme-Cookie value '" + themeCookieValue + "'");
			if (themeCookieValue != null && !themeCookieValue.trim().isEmpty())
			{
				LOGGER.debug("Parsing Theme-Cookie value");
				String[] splitThemeCookieValue = UtilTheme.parseThemeCookieValue(themeCookieValue);
				// Only a value UtilTheme splits into exactly two parts is used, its first part
				// becoming the folder name; other counts yield null.
				if (splitThemeCookieValue.length == 2)
				{
					foundTheme = splitThemeCookieValue[0];
					LOGGER.debug("Theme from Cookie '" + foundTheme + "'");
				}
				else
				{
					LOGGER.warn("Theme-Cookie value has invalid format!");
				}
			}
		}
		else
		{
			LOGGER.debug("No Theme from Cookie available");
		}

		return foundTheme;
	}

	protected String getFolderNameFromPropertyFile(String fileName)
	{
		// Returned when the property file is missing, unreadable, empty or starts with a blank
		// line; a non-blank first line is returned untrimmed instead.
		String folderName = "tiani";
		if (fileName == null || fileName.isEmpty())
		{
			fileName = "default";
			LOGGER.debug("ThemeLoaderServlet: No custom ThemeConfigFile configured -> falling back to '" + fileName + "'");
		}

		// Written on every fallback, even for a missing file, and read later by
		// decideIfResourceIsModified.
		pathPropertyFile = Paths.get(basePath + File.separatorChar + fileName);
		if (pathPropertyFile != null && pathPropertyFile.toFile().exists())
		{
			List<String> filePropertyLines = null;
			try
			{
				filePropertyLines = Files.readAllLines(pathPropertyFile);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			if (filePropertyLines != null && !filePropertyLines.isEmpty())
			{
				String firstLine = filePropertyLines.get(0);
				if (firstLine != null && !firstLine.trim().isEmpty())
				{
					folderName = firstLine;
				}
			}

			LOGGER.debug("Selected theme: " + folderName);
			return folderName;
		}
		return folderName;
	}

	@Override
	protected boolean decideIfResourceIsModified(long lastModified)
	{
		boolean isModified = false;
		if (pathPropertyFile != null && pathPropertyFile.toFile().exists())
		{
			// Example: header 1000, servlet created at 1500, property file 900 gives true; with no
			// property file, false is returned whatever initDateTime is.
			long lastModifiedPropertyFile = pathPropertyFile.toFile().lastModified();

			Date fileLastModified = new Date(lastModifiedPropertyFile);
			Date headerLastModified = new Date(lastModified);
			LOGGER.debug("LastModifiedProperty: " + fileLastModified);
			LOGGER.debug("LastModifiedHeader  : " + headerLastModified);

			// modified if the property file or the servlet itself is newer than the header date
			isModified = lastModifiedPropertyFile > lastModified || initDateTime > lastModified;
		}

		LOGGER.debug("decideIfResourceIsModified: " + isModified);
		return isModified;
	}
}
