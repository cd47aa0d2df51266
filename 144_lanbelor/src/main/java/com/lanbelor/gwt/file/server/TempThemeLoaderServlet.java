/*
 * Serves theme resources from a per-application folder under the configured themes directory.
 * initCustom must run first, fixing the inherited basePath and an optional themeConfigFile name.
 * Each request takes its folder from the theme cookie if it lies strictly below basePath, else
 * from the first line of a property file. That lookup stores the file's path in pathPropertyFile,
 * which decideIfResourceIsModified and getLatestModifiedFile read, so edits to the property file
 * count as resource changes.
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

public class TempThemeLoaderServlet extends TempFileServlet
{
	private static final long serialVersionUID = -6084456454394085000L;
	private static final Logger LOGGER = LogManager.getLogger(TempThemeLoaderServlet.class);
	protected static final String CONTEXT_PARAMETER_NAME_APPLICATION_NAME = "applicationName";
	protected static final String INIT_PARAMETER_NAME_DEFAULT_THEME = "defaultTheme";
	protected static final String INIT_PARAMETER_NAME_THEME_CONFIG_FILE = "themeConfigFile";
	protected String pathThemes = null;
	protected File fileSpiritCfgThemeFolder = null;
	protected String applicationName = null;
	/**
	 * Stays null until a request falls back to the property file; as a servlet field it holds
	 * whichever path was set last.
	 */
	protected Path pathPropertyFile = null;
	protected String themeFromInitParameter = null;
	protected long initDateTime = new Date().getTime();

	public TempThemeLoaderServlet()
	{
		super();
	}

	@Override
	public void initCustom() throws ServletException
	{
		String applicationNameFromContextParameter = getContextParameterHelper(CONTEXT_PARAMETER_NAME_APPLICATION_NAME);
		// A missing or blank context parameter leaves applicationName at null rather than storing
		// whitespace.
		if (applicationNameFromContextParameter!=null && !applicationNameFromContextParameter.trim().isEmpty())
		{
			applicationName = applicationNameFromContextParameter;
		}
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("ApplicationName: '" + applicationName + "'");
		}

		String themeConfigFolderNameFromInitParameter = getInitParameterHelper(INIT_PARAMETER_NAME_THEME_CONFIG_FILE);
		if (themeConfigFolderNameFromInitParameter!=null && !themeConfigFolderNameFromInitParameter.trim().isEmpty())
		{
			themeFromInitParameter = themeConfigFolderNameFromInitParameter;
		}
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("Custom ThemeConfigFile from web.xml: '" + themeFromInitParameter + "'");
		}

		fileSpiritCfgThemeFolder = SSysCfgImpl.instance().getCfgDirFor("themes", "themes");
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("FileSpiritCfgThemeFolder: '" + fileSpiritCfgThemeFolder + "'");
		}

		// Every path built later starts from basePath, e.g. a themes folder /cfg/themes and
		// application shop give /cfg/themes/shop.
		basePath = fileSpiritCfgThemeFolder.getAbsolutePath() + File.separatorChar + applicationName;
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("BasePath: '" + basePath + "'");
		}
	}

	@Override
	protected String getResourcePath(HttpServletRequest request)
	{
		String folderName = null;

		folderName = getFolderNameFromCookie(request);

		// With basePath /cfg/themes/shop, a cookie value dark is kept, while ../other, /etc and .
		// are dropped and the property file decides.
		if (folderName != null && !folderName.trim().isEmpty() && !isInsideBasePath(folderName))
		{
			LOGGER.warn("Theme from Cookie does not denote a folder below the BasePath!");
			folderName = null;
		}

		// Reached with no cookie, an unparsable one or a rejected folder; the property file lookup
		// never returns null.
		if (folderName == null || folderName.trim().isEmpty())
		{
			folderName = getFolderNameFromPropertyFile(themeFromInitParameter);
		}

		return basePath + File.separatorChar + folderName;
	}

	/**
	 * Compares by path elements, not characters, so /cfg/themes/shop2 is not inside
	 * /cfg/themes/shop; an absolute folderName replaces the base and fails, the base itself fails,
	 * and names the file system cannot parse raise InvalidPathException and count as outside.
	 */
	private boolean isInsideBasePath(String folderName)
	{
		try
		{
			Path base = Paths.get(basePath).toAbsolutePath().normalize();
			Path resolved = base.resolve(folderName).normalize();
			return resolved.startsWith(base) && !resolved.equals(base);
		}
		catch (InvalidPathException e)
		{
			return false;
		}
	}

	/**
	 * request.getSession() creates a session when none exists, and a non-String design attribute
	 * throws ClassCastException at the cast.
	 */
	protected String getFolderNameFromSession(HttpServletRequest request)
	{
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("getFolderNameFromSession");
		}
		String themeFromSession = null;
		HttpSession session = request.getSession();
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("Trying to get Session-Attribute 'design'");
		}
		themeFromSession = (String) session.getAttribute("design");
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("Theme from Session '" + themeFromSession + "'");
		}
		return themeFromSession;
	}

	/**
	 * Returns the first part of the theme cookie's value only when UtilTheme.parseThemeCookieValue
	 * yields exactly two parts; a missing cookie, blank value or other part count gives null, and
	 * only the wrong count logs a warning.
	 */
	protected String getFolderNameFromCookie(HttpServletRequest request)
	{
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("getFolderNameFromCookie");
		}
		String foundTheme = null;

		Cookie foundThemeCookie = UtilTheme.getCookieTheme(request);
		if (foundThemeCookie!=null)
		{
			String themeCookieValue = foundThemeCookie.getValue();
			if (LOGGER.isDebugEnabled())
			{
				LOGGER.debug("Theme-Cookie value '" + themeCookieValue + "'");
			}
			if (themeCookieValue!=null && !themeCookieValue.trim().isEmpty())
			{
				if (LOGGER.isDebugEnabled())
				{
					LOGGER.debug("Parsing Theme-Cookie value");
				}
				String[] splitThemeCookieValue = UtilTheme.parseThemeCookieValue(themeCookieValue);
				if (splitThemeCookieValue.length == 2)
				{
					foundTheme = splitThemeCookieValue[0];
					if (LOGGER.isDebugEnabled())
					{
						LOGGER.debug("Theme from Cookie '" + foundTheme + "'");
					}
				}
				else
				{
					LOGGER.warn("Theme-Cookie value has invalid format!");
				}
			}
		}
		else
		{
			if (LOGGER.isDebugEnabled())
			{
				LOGGER.debug("No Theme from Cookie available");
			}
		}

		return foundTheme;
	}

	/**
	 * Uses the file named default when no name is given, then returns its first line untrimmed if
	 * non-blank, or the built-in folder name when the file is missing, empty, unreadable or starts
	 * with a blank line.
	 */
	protected String getFolderNameFromPropertyFile(String fileName)
	{
		String folderName = "tiani";
		if (fileName==null || fileName.isEmpty())
		{
			fileName = "default";
			if (LOGGER.isDebugEnabled())
			{
				LOGGER.debug("ThemeLoaderServlet: No custom ThemeConfigFile configured -> falling back to '" + fileName + "'");
			}
		}

		// Stored even when the file does not exist, so later modification checks use this path.
		pathPropertyFile = Paths.get(basePath + File.separatorChar + fileName);
		if (pathPropertyFile!=null && pathPropertyFile.toFile().exists())
		{
			List<String> filePropertyLines = null;
			try
			{
				// Files.readAllLines decodes UTF-8, so a malformed file raises an IOException and
				// the built-in folder name is kept.
				filePropertyLines = Files.readAllLines(pathPropertyFile);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			if (filePropertyLines!=null && !filePropertyLines.isEmpty())
			{
				String firstLine = filePropertyLines.get(0);
				if (firstLine!=null && !firstLine.trim().isEmpty())
				{
					folderName = firstLine;
				}
			}

			if (LOGGER.isDebugEnabled())
			{
				LOGGER.debug("Selected theme: " + folderName);
			}
			return folderName;
		}
		return folderName;
	}

	/**
	 * Returns false until a request has set pathPropertyFile to an existing file; otherwise the
	 * inherited isModified compares the file's time with lastModified, which the logging treats as
	 * the request header time.
	 */
	@Override
	protected boolean decideIfResourceIsModified(long lastModified)
	{
		boolean isModified = false;
		if (pathPropertyFile!=null && pathPropertyFile.toFile().exists())
		{
			long lastModifiedPropertyFile = pathPropertyFile.toFile().lastModified();
			if (LOGGER.isDebugEnabled())
			{
				Date fileLastModified = new Date(lastModifiedPropertyFile);
				Date headerLastModified = new Date(lastModified);
				LOGGER.debug("LastModifiedProperty: " + fileLastModified);
				LOGGER.debug("LastModifiedHeader  : " + headerLastModified);
			}

			isModified = isModified(lastModifiedPropertyFile, lastModified);
		}
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("decideIfResourceIsModified: " + isModified);
		}
		return isModified;
	}

	/**
	 * Alters the {@link File#lastModified()} if the file located at:
	 * $SPIRIT_CFG_DIR/themes/$APPLICATION_NAME/default (or
	 * $SPIRIT_CFG_DIR/themes/$APPLICATION_NAME/$THEME_CONFIG_FILE_FROM_WEB.XML, if
	 * set in web.xml) ... has been modified more recently - meaning its date of
	 * {@link File#lastModified()} is ... later
	 */
	@Override
	protected long getLatestModifiedFile(long fileLastModified)
	{
		// the value to return as lastModified
		long lastModifiedToReturn = fileLastModified;

		// check if the property file has a newer modification date than the provided
		// file regarding the lastModified property
		if (pathPropertyFile!=null && pathPropertyFile.toFile().exists())
		{
			long lastModifiedPropertyFile = pathPropertyFile.toFile().lastModified();
			if (LOGGER.isDebugEnabled())
			{
				Date datePropertyFileLastModified = new Date(lastModifiedPropertyFile);
				Date dateFileLastModified = new Date(fileLastModified);
				LOGGER.debug("LastModifiedPropertyFile: " + datePropertyFileLastModified);
				LOGGER.debug("LastModifiedFile  : " + dateFileLastModified);
			}
			// With a resource time of 1000 and a property file time of 2000, 2000 is returned when
			// isModified(2000, 1000) is true; otherwise 1000 stays.
			boolean isPropertyFileNewer = isModified(lastModifiedPropertyFile, fileLastModified);
			if (isPropertyFileNewer)
			{
				lastModifiedToReturn = lastModifiedPropertyFile;
			}
		}
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("lastModifiedToReturn: " + lastModifiedToReturn);
		}
		return lastModifiedToReturn;
	}
}
