/*
 * Keeps the theme cookie in line with the design URL parameter before each request continues down
 * the chain. A non-blank parameter creates the cookie, or rewrites it when its theme part differs
 * ignoring case. A request without the parameter expires any existing theme cookie.
 * ThemeLoaderStaticResourceServlet parses the cookie value on later requests, and doFilter calls
 * only the cookie variant, not the session one.
 */
package com.lanbelor.gwt.file.server;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThemeSelectionFilter implements Filter {

	private static final Logger LOGGER = LogManager.getLogger(ThemeSelectionFilter.class);

	public ThemeSelectionFilter() {
		super();
	}

	public void init(FilterConfig filterConfig) throws ServletException {

	}

	/**
	 * The casts assume HTTP traffic. The cookie is set before the chain runs because response
	 * headers cannot change once later code commits the response.
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		setThemeForCookieFromUrlParameter((HttpServletRequest) request, (HttpServletResponse) response);
		chain.doFilter(request, response);
	}

	public void destroy() {

	}

	protected void setThemeForCookieFromUrlParameter(final HttpServletRequest request, final HttpServletResponse response) {

		LOGGER.debug("setThemeForCookieFromUrlParameter");

		LOGGER.debug("Trying to get the Theme from URL-Parameter '" + UtilTheme.URL_PARAMETER_THEME + "'");
		String themeFromUrlParameter = request.getParameter(UtilTheme.URL_PARAMETER_THEME);
		LOGGER.debug("Found Theme from URL-Parameter '" + themeFromUrlParameter + "'");

		Cookie foundThemeCookie = UtilTheme.getCookieTheme(request);

		if (themeFromUrlParameter != null && !themeFromUrlParameter.trim().isEmpty()) {
			LOGGER.debug("Valid Theme available");

			if (foundThemeCookie != null) {
				// Only the theme part is compared, so a cookie dark#5 and parameter DARK are left
				// as they are and keep their old time.
				String themeNameFromCookie = UtilTheme.parseThemeCookieValue(foundThemeCookie.getValue())[0];
				if (!themeFromUrlParameter.equalsIgnoreCase(themeNameFromCookie)) {
					LOGGER.debug("Overwriting Cookie-Value");
					// The reused cookie keeps its name; the new value carries the current time.
					foundThemeCookie.setValue(UtilTheme.createThemeCookieValue(themeFromUrlParameter));
					response.addCookie(foundThemeCookie);
				}
			} else {
				LOGGER.debug("Creating new Cookie");
				// No max age is set, so the browser keeps this cookie only for its current
				// session.
				Cookie newThemeCookie = new Cookie(UtilTheme.COOKIE_THEME, UtilTheme.createThemeCookieValue(themeFromUrlParameter));
				response.addCookie(newThemeCookie);
			}

		} else {
			LOGGER.debug("No valid Theme from URL-Parameter available");

			if (foundThemeCookie != null) {
				LOGGER.debug("Removing current Cookie");
				// A max age of zero tells the browser to delete the cookie, so the servlet falls
				// back to the configuration file on the next request.
				foundThemeCookie.setMaxAge(0);
				response.addCookie(foundThemeCookie);
			}
		}

	}

	/**
	 * getSession(false) never creates a session, so without one nothing is stored. Otherwise the
	 * attribute is written when it is blank or differs from the parameter ignoring case.
	 */
	protected void setThemeForSessionFromUrlParameter(final HttpServletRequest request, final HttpServletResponse response) {

		LOGGER.debug("setThemeForSessionFromUrlParameter");

		LOGGER.debug("Trying to get the Theme from URL-Parameter '" + UtilTheme.URL_PARAMETER_THEME + "'");
		String themeFromUrlParameter = request.getParameter(UtilTheme.URL_PARAMETER_THEME);
		LOGGER.debug("Found Theme from URL-Parameter '" + themeFromUrlParameter + "'");

		if (themeFromUrlParameter != null && !themeFromUrlParameter.trim().isEmpty()) {
			LOGGER.debug("Valid Theme available");

			// Get Session
			HttpSession session = request.getSession(false);

			if (session != null) {
				LOGGER.debug("Trying to get Session-Attribute '" + UtilTheme.SESSION_ATTRIBUTE_THEME + "'");
				String themeFromSession = (String) session.getAttribute(UtilTheme.SESSION_ATTRIBUTE_THEME);
				LOGGER.debug("Theme from Session '" + themeFromSession+"'");

				if (themeFromSession != null && !themeFromSession.trim().isEmpty()) {
					LOGGER.debug("Session has already a set Theme");
					LOGGER.debug("Check if it should be overwritten");
					
					// Compare with Session
					LOGGER.debug("Compare Session with UrlParameter: '" + themeFromSession + "' with '"	+ themeFromUrlParameter + "'");
					if (!themeFromSession.equalsIgnoreCase(themeFromUrlParameter)) {// Theme from UrlParameter is
																					 // different from the one in the
																					 // Session
						LOGGER.debug("It is different");

						// Set UrlParameter in Session
						LOGGER.debug("Setting Session-Attribute '" + UtilTheme.SESSION_ATTRIBUTE_THEME + "' to '"
								+ themeFromUrlParameter + "'");
						session.setAttribute(UtilTheme.SESSION_ATTRIBUTE_THEME, themeFromUrlParameter);

					} else {
						LOGGER.debug("It is the same");
					}

				} else {
					LOGGER.debug("Session has no Theme set yet");

					// Set UrlParameter in Session
					LOGGER.debug("Setting Session-Attribute '" + UtilTheme.SESSION_ATTRIBUTE_THEME + "' to '"
							+ themeFromUrlParameter + "'");
					session.setAttribute(UtilTheme.SESSION_ATTRIBUTE_THEME, themeFromUrlParameter);
				}

			} else {
				LOGGER.debug("No Session available!");
			}

		} else {
			LOGGER.debug("No valid Theme from URL-Parameter available");
		}

	}

}
