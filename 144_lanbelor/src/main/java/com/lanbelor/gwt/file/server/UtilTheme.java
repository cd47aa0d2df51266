/*
 * Holds the shared names and the cookie format that ThemeSelectionFilter and
 * ThemeLoaderStaticResourceServlet use to carry the theme between requests. The session attribute,
 * URL parameter and cookie share one name. A cookie value is the theme and its creation time in
 * milliseconds, joined by the delimiter. The language helpers only delegate to UtilLocale.
 */
package com.lanbelor.gwt.file.server;

import com.lanbelor.generalpurpose.utils.locale.UtilLocale;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UtilTheme {

	private static final Logger LOGGER = LogManager.getLogger(UtilTheme.class);

	public static final String	SESSION_ATTRIBUTE_THEME	= "design";

	public static final String	URL_PARAMETER_THEME		= "design";

	public static final String	COOKIE_THEME			= "design";

	public static final String	COOKIE_THEME_DELIMITER	= "#";

	private UtilTheme() {}

	/**
	 * Example: theme dark at time 12345 gives dark#12345. A theme that contains # would split into
	 * more than two parts, and the readers reject that.
	 */
	public static String createThemeCookieValue(String theme) {
		return theme + COOKIE_THEME_DELIMITER + System.currentTimeMillis();
	}

	/**
	 * split reads the delimiter as a regular expression, where # is literal, and it drops trailing
	 * empty parts, so dark# yields one element.
	 */
	public static String[] parseThemeCookieValue(String themeCookieValue) {
		return themeCookieValue.split(COOKIE_THEME_DELIMITER);
	}

	/**
	 * -1 also covers a value that does not split into exactly two parts.
	 */
	public static long parseThemeCookieValueCreationTime(String themeCookieValue) {
		String[] splitValue = themeCookieValue.split(COOKIE_THEME_DELIMITER);
		if (splitValue.length == 2) {
			// A second part that is not numeric yields -1.
			try {
				return Long.valueOf(splitValue[1]).longValue();
			} catch (NumberFormatException e) {
				return -1;
			}
		} else {
			return -1;
		}

	}

	/**
	 * Returns the first cookie whose name matches ignoring case, or null when the request has no
	 * cookies or none matches.
	 */
	public static Cookie getCookieTheme(HttpServletRequest request) {

		LOGGER.debug("getCookieTheme");

		LOGGER.debug("Check if Theme-Cookie is available '" + UtilTheme.COOKIE_THEME + "'");
		Cookie[] cookies = request.getCookies();
		Cookie foundThemeCookie = null;
		if (cookies != null) {
			Cookie currentCookie = null;
			for (int i = 0; i < cookies.length; i++) {
				currentCookie = cookies[i];
				String currentCookieName = currentCookie.getName();
				LOGGER.debug("Current Cookie '" + currentCookieName + "'");
				if (UtilTheme.COOKIE_THEME.equalsIgnoreCase(currentCookieName)) {
					LOGGER.debug("Found Theme-Cookie");
					foundThemeCookie = currentCookie;
					break;
				}
			}
		}
		return foundThemeCookie;
	}

	/**
	 * -1 stands for both a missing cookie and an unreadable value.
	 */
	public static long getCookieThemeCreationTime(HttpServletRequest request) {
		Cookie cookieTheme = getCookieTheme(request);
		if (cookieTheme != null) {
			return parseThemeCookieValueCreationTime(cookieTheme.getValue());
		} else {
			return -1;
		}
	}

	public static boolean isValidLanguageCode(String languageCode) {
		return UtilLocale.isValidLanguageCode(languageCode);
	}

	public static String appendLanguageCodeBeforeFilenameExtension(String fileName, String languageCode, boolean returnNull) {
		return UtilLocale.appendLanguageCodeBeforeFilenameExtension(fileName, languageCode, returnNull);
	}
}
