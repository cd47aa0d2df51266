/*
 * Tests how theme files are served for an application from a themes folder in a temporary config
 * directory. ThemeSelectionFilter turns a design request parameter into a design cookie whose
 * value starts with the theme name followed by #, and it expires that cookie when the parameter is
 * absent. The two theme servlets take the theme from that cookie, or else from the application's
 * default file. The tests also cover theme names and paths that leave the application's themes,
 * file names containing +, and If-Modified-Since handling that takes the default file's age into
 * account.
 */
package com.lanbelor.gwt.file.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.gwt.ServletFakes;

import jakarta.servlet.http.Cookie;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Theme files chosen by the "design" cookie (written by ThemeSelectionFilter from the URL
 * parameter), else by the theme config file.
 */
class ThemeServletsTest {

	@TempDir
	static Path cfg;

	/**
	 * Kept so that the config directory set by ServletFakes.spiritCfgDir is undone by closing it
	 * after the last test.
	 */
	private static AutoCloseable cfgDir;

	@AfterAll
	static void restoreCfgDir() throws Exception {
		cfgDir.close();
	}

	@BeforeAll
	static void themes() throws Exception {
		// Must run before any servlet is initialised, since the servlets serve files from themes
		// under this directory.
		cfgDir = ServletFakes.spiritCfgDir(cfg.toString());
		Path app = cfg.resolve("themes").resolve("App");
		Files.createDirectories(app.resolve("blue"));
		Files.createDirectories(app.resolve("red"));
		// The default file names blue, and its trailing newline does not stop blue from being
		// chosen.
		Files.writeString(app.resolve("default"), "blue\n");
		Files.writeString(app.resolve("blue").resolve("style.css"), "blue");
		Files.writeString(app.resolve("red").resolve("style.css"), "red");
		Files.writeString(app.resolve("blue").resolve("a+b.css"), "plus");
		// Lies one level above the application's themes and serves as the target of climbing
		// paths.
		Files.writeString(cfg.resolve("themes").resolve("secret.css"), "secret");
	}

	/**
	 * Sends one request through the servlet's service method and returns the fake response holding
	 * status, body, content type and cookies.
	 */
	private static ServletFakes.Response get(jakarta.servlet.http.HttpServlet servlet, ServletFakes.Request request) throws Exception {
		ServletFakes.Response response = new ServletFakes.Response();
		servlet.service(request.create(), response.create());
		return response;
	}

	/**
	 * A null cookie value means the request carries no design cookie at all.
	 */
	private static ServletFakes.Request request(String pathInfo, String cookieValue) {
		ServletFakes.Request request = new ServletFakes.Request();
		request.pathInfo = pathInfo;
		if (cookieValue != null) {
			request.cookies.add(new Cookie("design", cookieValue));
		}
		return request;
	}

	@Test
	void themeFollowsDesignParameterThroughCookie() throws Exception {
		ThemeSelectionFilter filter = new ThemeSelectionFilter();
		ServletFakes.Request request = request("/style.css", null);
		request.parameters.put("design", "red");
		ServletFakes.Response filtered = new ServletFakes.Response();
		// The chain does nothing, so only the cookie that the filter adds to the response is
		// checked.
		filter.doFilter(request.create(), filtered.create(), (rq, rs) -> { });
		Cookie cookie = filtered.cookies.get(0);
		assertEquals("design", cookie.getName());
		// Only the prefix is fixed, since the filter appends # and more text after the theme name.
		assertTrue(cookie.getValue().startsWith("red#"));

		ThemeLoaderStaticResourceServlet servlet = new ThemeLoaderStaticResourceServlet();
		servlet.init(ServletFakes.config(Map.of("applicationName", "App"), Map.of(), Map.of()));
		// the cookie wins over the config file, which names "blue"
		ServletFakes.Response response = get(servlet, request("/style.css", cookie.getValue()));
		assertEquals(200, response.status);
		assertEquals("red", response.body.toString(StandardCharsets.UTF_8));
		assertEquals("text/css", response.contentType);

		// Without the cookie the same servlet falls back to the default file and serves blue.
		assertEquals("blue", get(servlet, request("/style.css", null)).body.toString(StandardCharsets.UTF_8));
	}

	@Test
	void requestWithoutParameterExpiresThemeCookie() throws Exception {
		ServletFakes.Response filtered = new ServletFakes.Response();
		new ThemeSelectionFilter().doFilter(request("/style.css", "red#1").create(), filtered.create(), (rq, rs) -> { });
		// A max age of 0 asks the browser to delete the cookie.
		assertEquals(0, filtered.cookies.get(0).getMaxAge());
	}

	@Test
	void pathsLeavingTheThemeFolderAreRefused() throws Exception {
		ThemeLoaderStaticResourceServlet servlet = new ThemeLoaderStaticResourceServlet();
		// With errorOnMissingThemeResource set, a missing file answers 404, while a path or a
		// cookie theme of .. that climbs out answers 400.
		servlet.init(ServletFakes.config(Map.of("applicationName", "App"), Map.of("errorOnMissingThemeResource", "true"), Map.of()));
		assertEquals(400, get(servlet, request("/../../secret.css", null)).status);
		assertEquals(400, get(servlet, request("/style.css", "..#1")).status);
		assertEquals(404, get(servlet, request("/missing.css", null)).status);

		ThemeLoaderServlet fileServlet = new ThemeLoaderServlet();
		fileServlet.init(ServletFakes.config(Map.of("applicationName", "App"), Map.of(), Map.of()));
		// a cookie theme outside the themes of the application falls back to the config file
		assertEquals("blue", get(fileServlet, request("/style.css", "..#1")).body.toString(StandardCharsets.UTF_8));
		// This servlet answers a climbing path with 404 rather than 400.
		assertEquals(404, get(fileServlet, request("/../../secret.css", null)).status);
	}

	@Test
	void plusInAFileNameIsPartOfTheName() throws Exception {
		// the container hands the path info on already decoded
		ThemeLoaderStaticResourceServlet servlet = new ThemeLoaderStaticResourceServlet();
		servlet.init(ServletFakes.config(Map.of("applicationName", "App"), Map.of(), Map.of()));
		// A + in the path info must not be turned into a space before the file is looked up.
		assertEquals("plus", get(servlet, request("/a+b.css", null)).body.toString(StandardCharsets.UTF_8));
		ThemeLoaderServlet fileServlet = new ThemeLoaderServlet();
		fileServlet.init(ServletFakes.config(Map.of("applicationName", "App"), Map.of(), Map.of()));
		assertEquals("plus", get(fileServlet, request("/a+b.css", null)).body.toString(StandardCharsets.UTF_8));
	}

	@Test
	void unchangedThemeFileIsNotSentAgain() throws Exception {
		ThemeLoaderServlet servlet = new ThemeLoaderServlet();
		servlet.init(ServletFakes.config(Map.of("applicationName", "App"), Map.of(), Map.of()));
		ServletFakes.Response first = get(servlet, request("/style.css", null));
		assertEquals(200, first.status);
		ServletFakes.Request again = request("/style.css", null);
		// The fake header carries epoch milliseconds one minute ahead, so style.css is older than
		// the client's copy and the answer is 304.
		again.headers.put("If-Modified-Since", String.valueOf(System.currentTimeMillis() + 60000));
		assertEquals(304, get(servlet, again).status);

		// a config file changed after the client's copy makes it stale
		File defaultFile = cfg.resolve("themes").resolve("App").resolve("default").toFile();
		long since = System.currentTimeMillis() + 60000;
		// The assertion guards the setup, because setLastModified returns false when the time
		// cannot be set; the default file is dated five seconds after the client's time.
		assertTrue(defaultFile.setLastModified(since + 5000));
		again.headers.put("If-Modified-Since", String.valueOf(since));
		// Although style.css is unchanged, the newer default file makes the servlet send it again
		// with 200.
		assertEquals(200, get(servlet, again).status);
	}
}
