/*
 * Streams one file from a fixed share directory under the server user's home to the client as an
 * octet-stream. GET is handled the same way as POST. The "file" request parameter is cut to its
 * last path element, so a value such as "a/b/report.pdf" reads "report.pdf" from the share.
 */
package com.lanbelor.gwt.upload.server;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadService extends HttpServlet {

	private static final long serialVersionUID = -89839521137991616L;
	private String home = null;
	/**
	 * Relative to home; the two are joined with a separator in doPost.
	 */
	private String fileshare = ".Example-Vendor" + File.separator +  "jboss" + File.separator + "fileshare";
	
	public DownloadService() {
		home = (String) System.getProperties().get("user.home");
	}
	
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		doPost(req, res);
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		/*
		 * The file to be downloaded.
		 */
		String file = req.getParameter("file");
		if (file == null || file.length() == 0) {
			throw new ServletException("No resource given for download!");
		}

		OutputStream out = null;
		try {
			res.setContentType("application/octet-stream");
			out = res.getOutputStream();
			// stream file to client, only the plain file name is taken from the request
			try (InputStream in = new FileInputStream(new File(home + File.separator + fileshare, new File(file).getName()))) {
				stream(in, out);
			}
			
		} catch (IOException e) {
			// Any IOException from opening the file or copying it is rethrown with this one
			// message.
			throw new IOException("Resource for download not found!");
		} finally {
			// Closes the response stream whether or not the copy succeeded; out stays null only if
			// getOutputStream failed.
			if (out != null) {
				out.close();
			}
		}
	}

	/*
	 * Simple stream writer.
	 */
	private void stream(final InputStream in, final OutputStream out) throws IOException {
		// Each pass writes just the bytes read, so a final short read of 100 bytes writes 100, not
		// the whole 64 KiB buffer.
		final byte[] buffer = new byte[65536];
		int bytes = 0;
		while ((bytes = in.read(buffer)) != -1) {
			out.write(buffer, 0, bytes);
		}
	}
}
