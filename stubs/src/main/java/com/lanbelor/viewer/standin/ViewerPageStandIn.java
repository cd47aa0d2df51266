/*
 * Stand-in for the outside viewers that the health portal's GP data (015) and event data (087) screens show in their
 * frames, and for the DICOM viewer (SpiritGwtViewer) that the EHR portal's DICOM import and the health portal's filtered
 * search (034's Viewer3DFrame) post to, which are not part of this project: a page that shows what it was asked for (the
 * viewer's path and the parameters of the request: the patient's ids and data, the user, the identity assertion, the
 * DICOM import's target, a KOS's session, retrieve URL and study, series and instances, the documents of a visual compare
 * and the AET discovery service handed with them). As the DICOM viewer it commands
 * its host (034's Viewer3DFrameCommunicator) by the host's messages, and shows the data posted later to its session; so
 * it does as the EHR portal's DICOM 3D viewer (002's Viewer3DFrame and Viewer3DFrameCommunicator, its start, control and
 * stop URLs).
 */
package com.lanbelor.viewer.standin;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers a GET with a page naming the viewer (the path below the servlet's mapping, e.g. gpdata/summary or eventdata)
 * and listing the request's parameters, one row each (the identity assertion by its length only).
 * <p>
 * The page asks its host window for the commands it serves (the message {"c":"handshake","i":0,"p":{}} by
 * postMessage; the answer lists them under "f", or none: all three) and offers a button for each of close.viewer (Close),
 * open.documentlist (Document list) and submit.screenshot (Screenshot: the payload's documentUniqueId is the KOS's
 * unique id typed beside it, its images "&studyUID=..&seriesUID=..&objectUID=.." one for each instance of the posted
 * objs, which the host appends to its screenshot server's URL); each message is {"c":command,"i":number,"p":payload},
 * the host's answer ({"r":command,"i":number,"s":success}) shows as "command succeeded" or "command failed".
 * <p>
 * The parameters posted with a session id (sId) are kept as that session's; a page showing a session's parameters
 * shows the session's later post (the host's next study for the same session) once it comes.
 */
public class ViewerPageStandIn extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** The last parameters posted to each session (the latest 100 sessions), numbered in the order of their posts. */
	private static final Map<String, Posted> SESSIONS = Collections.synchronizedMap(new LinkedHashMap<String, Posted>() {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Posted> eldest) {
			return size() > 100;
		}
	});

	private static long posts = 0;

	private record Posted(long number, Map<String, String[]> parameters) {
	}

	/** The page's commands: each button shows once the host's handshake lists its command. */
	private static final String COMMANDS = """
			<div id="commands"><button data-c="close.viewer" hidden>Close</button> <button data-c="open.documentlist" hidden>Document list</button>
			<span data-c="submit.screenshot" hidden><input id="documentUniqueId" placeholder="the KOS's unique id"> <button data-c="submit.screenshot">Screenshot</button></span>
			<span id="answer"></span></div>""";

	private static final String SCRIPT = """
			<script>(function () {
			  var n = 0;
			  function send(c, p) { parent.postMessage(JSON.stringify({ c: c, i: n++, p: p }), '*'); }
			  function param(name) {
			    var rows = Array.from(document.querySelectorAll('#parameters tr')).filter(function (r) { return r.cells[0].textContent == name; });
			    return rows.length ? rows[0].cells[1].textContent : null;
			  }
			  window.addEventListener('message', function (e) {
			    // (the host's answers come from its script's window, which may be a frame of the host's page)
			    var r = typeof e.data == 'string' && e.data.charAt(0) == '{' ? JSON.parse(e.data) : {};
			    if (!r.r) return;
			    if (r.r == 'handshake')
			      (r.f || ['close.viewer', 'open.documentlist', 'submit.screenshot']).forEach(function (f) { document.querySelectorAll('[data-c="' + f + '"]').forEach(function (b) { b.hidden = false; }); });
			    else
			      document.getElementById('answer').textContent = r.r + (r.s ? ' succeeded' : ' failed');
			  });
			  document.querySelectorAll('button').forEach(function (b) { b.onclick = function () {
			    var c = b.getAttribute('data-c'), objs = JSON.parse(param('objs') || '{}'), images = [];
			    if (c != 'submit.screenshot') return send(c, {});
			    for (var study in objs) for (var series in objs[study]) objs[study][series].forEach(function (o) {
			      images.push('&studyUID=' + study + '&seriesUID=' + series + '&objectUID=' + o); });
			    send(c, { documentUniqueId: document.getElementById('documentUniqueId').value, images: images });
			  }; });
			  if (parent !== window) send('handshake', {});
			  var sId = param('sId'), at = location.pathname + '?session=' + encodeURIComponent(sId);
			  if (sId) setInterval(function () {
			    fetch(location.pathname + '?poll=' + encodeURIComponent(sId)).then(function (r) { return r.text(); })
			      .then(function (number) { if (number != '%d') location.replace(at); });
			  }, 1000);
			})();</script>""";

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse rsp) throws IOException {
		String id = req.getParameter("poll") != null ? req.getParameter("poll") : req.getParameter("session");
		Posted session = id == null ? null : SESSIONS.get(id);
		if (req.getParameter("poll") != null) {
			rsp.setContentType("text/plain");
			rsp.getWriter().print(session == null ? 0 : session.number());
			return;
		}
		show(req, session != null ? session : new Posted(0, req.getParameterMap()), rsp);
	}

	/**
	 * A form posted to the viewer (the DICOM import's and the KOS's WADOParameterReceiverService) is answered as a GET;
	 * one with a session id becomes that session's, as does the EHR portal's control post (098's trigger3D: the study's
	 * patID, wadoURL and retrieveAET as headers, its instances as the body, kept as objs) and its visual compare (098's
	 * triggerVisualCompare, load=xdsi: a JSON body, its fields kept as the session's, and each of its documents' fields,
	 * one value a document).
	 */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse rsp) throws IOException {
		if (req.getParameter("sId") == null) {
			doGet(req, rsp);
			return;
		}
		Map<String, String[]> parameters = new LinkedHashMap<String, String[]>(req.getParameterMap());
		if (req.getHeader("wadoURL") != null) {
			for (String header : new String[] { "patID", "wadoURL", "retrieveAET" })
				parameters.put(header, new String[] { req.getHeader(header) });
			parameters.put("objs", new String[] { new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8) });
		} else if ("xdsi".equals(req.getParameter("load"))) {
			JSONObject compare = new JSONObject(new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			for (String field : compare.keySet())
				if (!"documents".equals(field))
					parameters.put(field, new String[] { compare.get(field).toString() });
			for (Object document : compare.optJSONArray("documents", new JSONArray()))
				for (String field : ((JSONObject) document).keySet())
					parameters.merge(field, new String[] { ((JSONObject) document).get(field).toString() },
							(before, added) -> Stream.concat(Arrays.stream(before), Arrays.stream(added)).toArray(String[]::new));
		}
		Posted posted;
		synchronized (SESSIONS) {
			posted = new Posted(++posts, parameters);
			SESSIONS.put(req.getParameter("sId"), posted);
		}
		show(req, posted, rsp);
	}

	private void show(HttpServletRequest req, Posted posted, HttpServletResponse rsp) throws IOException {
		String viewer = req.getPathInfo() == null ? "" : req.getPathInfo().replaceFirst("^/", "");
		rsp.setContentType("text/html;charset=UTF-8");
		PrintWriter out = rsp.getWriter();
		out.println("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Viewer (stand-in)</title></head><body>");
		out.println(COMMANDS);
		out.println("<h1 id=\"viewer\">" + esc(viewer) + "</h1>");
		out.println("<table id=\"parameters\">");
		for (Map.Entry<String, String[]> parameter : posted.parameters().entrySet())
			for (String value : parameter.getValue())
				out.println("<tr><td>" + esc(parameter.getKey()) + "</td><td>"
						+ ("saml".equals(parameter.getKey()) ? "(" + value.length() + " characters)" : esc(value)) + "</td></tr>");
		out.println("</table>");
		out.println(SCRIPT.replace("%d", Long.toString(posted.number())));
		out.println("</body></html>");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
