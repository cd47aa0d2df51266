package com.lanbelor.gwt.upload.server;

import com.google.common.html.HtmlEscapers;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.MultipartConfig;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.Part;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stores the file of an upload form (its field "uploadFormElement") in the fileshare that the download service reads
 * and the configuration services embed from, under its plain file name; answers with a line for the user.
 */
@MultipartConfig
public class UploadService extends HttpServlet {

	private static final long serialVersionUID = 2286403815950853093L;
	private String home = null;
	private String fileshare = ".Example-Vendor" + File.separator + "jboss" + File.separator + "fileshare";

	public UploadService() {
		home = (String) System.getProperties().get("user.home");
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		Part part = req.getPart("uploadFormElement");
		if (part == null || part.getSubmittedFileName() == null || part.getSubmittedFileName().length() == 0) {
			throw new ServletException("No file given for upload!");
		}
		// browsers may send the whole client path: only the plain file name is kept
		String name = new File(part.getSubmittedFileName().replace('\\', '/')).getName();
		File dir = new File(home + File.separator + fileshare);
		dir.mkdirs();
		try (InputStream in = part.getInputStream()) {
			Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		res.setContentType("text/html; charset=UTF-8");
		res.getWriter().write("File " + HtmlEscapers.htmlEscaper().escape(name) + " uploaded");
	}
}
