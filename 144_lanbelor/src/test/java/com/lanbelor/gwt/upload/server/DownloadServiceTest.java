/*
 * Tests that DownloadService streams a file from a fileshare directory below the user home as an
 * octet stream. It also checks that a path pointing outside that directory fails with an
 * IOException and an empty name fails with a ServletException. The helper points user.home at a
 * temporary directory only while the service is initialised.
 */
package com.lanbelor.gwt.upload.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanbelor.gwt.ServletFakes;

import jakarta.servlet.ServletException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DownloadServiceTest {

	@TempDir
	Path home;

	/**
	 * user.home is changed only around init, and the finally restores this JVM-wide property even
	 * when init throws.
	 */
	private DownloadService service() throws ServletException {
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			DownloadService service = new DownloadService();
			service.init(ServletFakes.config(Map.of(), Map.of(), Map.of()));
			return service;
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	@Test
	void fileFromTheFileshareIsStreamed() throws Exception {
		Path fileshare = Files.createDirectories(home.resolve(".Example-Vendor").resolve("jboss").resolve("fileshare"));
		Files.writeString(fileshare.resolve("report.pdf"), "content");
		// This file lies in the home but outside the fileshare, so it serves as the target of the
		// path below.
		Files.writeString(home.resolve("private.txt"), "private");
		DownloadService service = service();

		ServletFakes.Request request = new ServletFakes.Request();
		request.parameters.put("file", "report.pdf");
		ServletFakes.Response response = new ServletFakes.Response();
		service.service(request.create(), response.create());
		assertEquals("content", response.body.toString(StandardCharsets.UTF_8));
		assertEquals("application/octet-stream", response.contentType);

		// only the plain file name is used, so a path cannot reach files outside the fileshare
		request.parameters.put("file", "../../../private.txt");
		// A new response for each failing call keeps the body written by the first request out of
		// these checks.
		assertThrows(IOException.class, () -> service.service(request.create(), new ServletFakes.Response().create()));
		request.parameters.put("file", "");
		assertThrows(ServletException.class, () -> service.service(request.create(), new ServletFakes.Response().create()));
	}
}
