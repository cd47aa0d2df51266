/*
 * Stand-in for the outside viewers that the health portal's GP data (015) and event data (087) screens show in their
 * frames, and for the DICOM viewer (SpiritGwtViewer) that the EHR portal's DICOM import and the health portal's filtered
 * search (034's Viewer3DFrame) post to, which are not part of this project: a page that shows what it was asked for (the
 * viewer's path and the parameters of the request: the patient's ids and data, the user, the identity assertion, the
 * DICOM import's target, a KOS's session, retrieve URL and study, series and instances).
 */
package com.lanbelor.viewer.standin;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

/**
 * Answers a GET with a page naming the viewer (the path below the servlet's mapping, e.g. gpdata/summary or eventdata)
 * and listing the request's parameters, one row each (the identity assertion by its length only).
 */
public class ViewerPageStandIn extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse rsp) throws IOException {
		String viewer = req.getPathInfo() == null ? "" : req.getPathInfo().replaceFirst("^/", "");
		rsp.setContentType("text/html;charset=UTF-8");
		PrintWriter out = rsp.getWriter();
		out.println("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Viewer (stand-in)</title></head><body>");
		out.println("<h1 id=\"viewer\">" + esc(viewer) + "</h1>");
		out.println("<table id=\"parameters\">");
		for (Map.Entry<String, String[]> parameter : req.getParameterMap().entrySet())
			for (String value : parameter.getValue())
				out.println("<tr><td>" + esc(parameter.getKey()) + "</td><td>"
						+ ("saml".equals(parameter.getKey()) ? "(" + value.length() + " characters)" : esc(value)) + "</td></tr>");
		out.println("</table></body></html>");
	}

	/** A form posted to the viewer (the DICOM import's and the KOS's WADOParameterReceiverService) is answered as a GET. */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse rsp) throws IOException {
		doGet(req, rsp);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
