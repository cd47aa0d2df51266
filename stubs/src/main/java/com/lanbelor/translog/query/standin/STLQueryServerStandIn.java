/*
 * Stand-in for the STL server (the transaction-log store and its SOAP query service), which is not part
 * of this project: it answers the queries of STLSoapQueryClient from a store of logs it loads from a
 * JSON file (an array of {"tags": {key: [values]}, "buffers": {bufferId: text}}), in memory.
 */
package com.lanbelor.translog.query.standin;

import com.google.gson.reflect.TypeToken;
import com.lanbelor.translog.query.STLSoapQueryClient;
import com.lanbelor.translog.query.obj.STLBuffer;
import com.lanbelor.translog.query.obj.STLBufferRq;
import com.lanbelor.translog.query.obj.STLBufferRqSegment;
import com.lanbelor.translog.query.obj.STLBufferRsp;
import com.lanbelor.translog.query.obj.STLDistinct;
import com.lanbelor.translog.query.obj.STLDistinctItem;
import com.lanbelor.translog.query.obj.STLDistinctRq;
import com.lanbelor.translog.query.obj.STLDistinctRsp;
import com.lanbelor.translog.query.obj.STLDto;
import com.lanbelor.translog.query.obj.STLHisto;
import com.lanbelor.translog.query.obj.STLHistoItem;
import com.lanbelor.translog.query.obj.STLListIndexRsp;
import com.lanbelor.translog.query.obj.STLOverviewRq;
import com.lanbelor.translog.query.obj.STLOverviewRsp;
import com.lanbelor.translog.query.obj.STLOverviewSegment;
import com.lanbelor.translog.query.obj.STLSegmentInfo;
import com.lanbelor.translog.query.obj.STLStatRq;
import com.lanbelor.translog.query.obj.STLStatRsp;
import com.lanbelor.translog.query.obj.STLStatSegment;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The logs are split into one segment per day of their creation date (tag "CD", yyyyMMddHHmmssSSS); an
 * overview, distinct or statistic query searches the requested segments (none: all), the logs created in
 * the requested time span that match the statement (see STLFilterRq).
 * Run: STLQueryServerStandIn [port, 8181] [store file, the shipped example]; served at /STLSoapQuery.
 */
public class STLQueryServerStandIn {

	/** A log of the store: its tags and the contents (buffers) it refers to. */
	public static class StoreLog {
		LinkedHashMap<String, String[]> tags = new LinkedHashMap<String, String[]>();
		LinkedHashMap<String, String> buffers = new LinkedHashMap<String, String>();
	}

	private final HttpServer server;
	private final String indexName;
	private final long lastModified;
	private final List<StoreLog> logs;

	public STLQueryServerStandIn(int port, String indexName, long lastModified, Reader store) throws IOException {
		this.indexName = indexName;
		this.lastModified = lastModified;
		this.logs = STLSoapQueryClient.GSON.fromJson(store, new TypeToken<List<StoreLog>>() {}.getType());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/STLSoapQuery", this::handle);
		server.start();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8181;
		STLQueryServerStandIn s;
		if (args.length > 1) {
			File file = new File(args[1]);
			s = new STLQueryServerStandIn(port, file.getPath(), file.lastModified(), Files.newBufferedReader(file.toPath()));
		} else {
			s = new STLQueryServerStandIn(port, "stl-store.json", 0, new InputStreamReader(
					STLQueryServerStandIn.class.getResourceAsStream("stl-store.json"), StandardCharsets.UTF_8));
		}
		System.out.println("STL query service stand-in on " + s.url() + " (" + s.logs.size() + " logs)");
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/STLSoapQuery";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String rsp;
		int status = 200;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element env = f.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			Element body = first((Element) env.getElementsByTagNameNS("*", "Body").item(0));
			String op = body.getLocalName();
			String json = body.getTextContent();
			Object answer;
			switch (op) {
				case "listSegments": answer = listSegments(); break;
				case "queryOverview": answer = queryOverview(STLSoapQueryClient.GSON.fromJson(json, STLOverviewRq.class)); break;
				case "queryDistinct": answer = queryDistinct(STLSoapQueryClient.GSON.fromJson(json, STLDistinctRq.class)); break;
				case "queryStatistic": answer = queryStatistic(STLSoapQueryClient.GSON.fromJson(json, STLStatRq.class)); break;
				case "loadBuffers": answer = loadBuffers(STLSoapQueryClient.GSON.fromJson(json, STLBufferRq.class)); break;
				default: throw new IllegalArgumentException("unknown operation " + op);
			}
			rsp = "<stlq:" + op + "Response xmlns:stlq=\"" + STLSoapQueryClient.NS + "\">" + escape(STLSoapQueryClient.GSON.toJson(answer))
					+ "</stlq:" + op + "Response>";
		} catch (Exception e) {
			status = 500;
			rsp = "<env:Fault><env:Code><env:Value>env:Receiver</env:Value></env:Code><env:Reason><env:Text xml:lang=\"en\">"
					+ escape(String.valueOf(e.getMessage())) + "</env:Text></env:Reason></env:Fault>";
		}
		byte[] bytes = ("<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\"><env:Body>" + rsp + "</env:Body></env:Envelope>")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static Element first(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) return (Element) n;
		throw new IllegalArgumentException("empty SOAP body");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/* ---------- the store ---------- */

	private static long created(StoreLog log) {
		String[] cd = log.tags.get("CD");
		try {
			return new SimpleDateFormat("yyyyMMddHHmmssSSS").parse(cd[0]).getTime();
		} catch (ParseException | NullPointerException | ArrayIndexOutOfBoundsException e) {
			return 0;
		}
	}

	private STLSegmentInfo segment(long created) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(created);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long start = day.getTimeInMillis();
		day.add(Calendar.DAY_OF_MONTH, 1);
		return new STLSegmentInfo(indexName, null, url(), Long.toString(lastModified), Long.toString(start),
				Long.toString(day.getTimeInMillis() - 1), new SimpleDateFormat("yyyy.MM.dd").format(new Date(start)), "readOnly");
	}

	private STLListIndexRsp listSegments() {
		TreeMap<String, STLSegmentInfo> segments = new TreeMap<String, STLSegmentInfo>();
		for (StoreLog log : logs) {
			STLSegmentInfo seg = segment(created(log));
			segments.put(seg.getSegName(), seg);
		}
		STLListIndexRsp rsp = new STLListIndexRsp();
		rsp.setRqUri("listSegments");
		rsp.setSegInfos(new ArrayList<STLSegmentInfo>(segments.values()));
		return rsp;
	}

	/**
	 * The logs of the requested segments (none: all), newest first.
	 */
	private List<StoreLog> inSegments(Collection<STLSegmentInfo> segments) {
		List<StoreLog> found = new ArrayList<StoreLog>();
		for (StoreLog log : logs) {
			boolean in = segments == null || segments.isEmpty();
			String name = segment(created(log)).getSegName();
			for (STLSegmentInfo seg : in ? List.<STLSegmentInfo>of() : segments)
				in |= name.equals(seg.getSegName()) && indexName.equals(seg.getIndexName());
			if (in) found.add(log);
		}
		found.sort((a, b) -> Long.compare(created(b), created(a)));
		return found;
	}

	private static boolean matches(StoreLog log, String statement, Date from, Date to) {
		long created = created(log);
		if ((from != null && created < from.getTime()) || (to != null && created > to.getTime())) return false;
		if (statement == null || statement.trim().isEmpty() || statement.trim().equals("*")) return true;
		for (String clause : statement.trim().split("\\s+(?i:AND)\\s+")) {
			clause = clause.trim();
			if (clause.startsWith("(") && clause.endsWith(")")) clause = clause.substring(1, clause.length() - 1);
			boolean any = false;
			for (String term : clause.split("\\s+(?i:OR)\\s+"))
				any |= matchesTerm(log, term.trim());
			if (!any) return false;
		}
		return true;
	}

	/**
	 * A term "FIELD:value" (the value's quotes dropped, a backslash taking the next character as it is; a trailing *
	 * matches the start), "FIELD:(a b)" for any of the values, a bare word for a
	 * value of any field; the text field "TXTI" matches text in any tag or content, the id field "IDI" the log id or
	 * its context id.
	 */
	private static boolean matchesTerm(StoreLog log, String term) {
		int colon = term.indexOf(':');
		return matchesValue(log, colon > 0 ? term.substring(0, colon) : null,
				(colon > 0 ? term.substring(colon + 1) : term).replaceAll("\\\\(.)|\"", "$1"));
	}

	private static boolean matchesValue(StoreLog log, String key, String value) {
		if (value.startsWith("(") && value.endsWith(")")) {
			for (String one : value.substring(1, value.length() - 1).trim().split("\\s+"))
				if (!one.isEmpty() && matchesValue(log, key, one)) return true;
			return false;
		}
		if ("TXTI".equals(key)) {
			for (String text : log.buffers.values())
				if (text != null && text.contains(value)) return true;
			return matchesValue(log, null, value);
		}
		if ("IDI".equals(key)) return matchesValue(log, "ID", value) || matchesValue(log, "CTXID", value);
		for (Map.Entry<String, String[]> tag : log.tags.entrySet()) {
			if (key != null && !key.equals(tag.getKey())) continue;
			for (String v : tag.getValue()) {
				if (v == null) continue;
				if (key == null ? v.contains(value)
						: value.endsWith("*") ? v.startsWith(value.substring(0, value.length() - 1)) : v.equals(value))
					return true;
			}
		}
		return false;
	}

	private STLOverviewRsp queryOverview(STLOverviewRq rq) {
		STLOverviewRsp rsp = new STLOverviewRsp();
		rsp.setRqUri("queryOverview");
		List<StoreLog> visited = inSegments(rq.getSegments());
		LinkedHashMap<String, STLOverviewSegment> bySegment = new LinkedHashMap<String, STLOverviewSegment>();
		int count = 0;
		for (StoreLog log : visited) {
			if (!matches(log, rq.getStatement(), rq.getDateFrom(), rq.getDateTo())) continue;
			if (rq.getMaxResults() > 0 && count++ >= rq.getMaxResults()) continue;
			STLDto dto = new STLDto();
			for (Map.Entry<String, String[]> tag : log.tags.entrySet())
				if (tag.getValue().length == 1) dto.addStringTag(tag.getKey(), tag.getValue()[0]);
				else dto.addMultiTag(tag.getKey(), tag.getValue());
			dto.setSegRef(segment(created(log)));
			bySegment.computeIfAbsent(dto.getSegRef().getSegName(), k -> new STLOverviewSegment()).add(dto);
		}
		rsp.setSegments(new ArrayList<STLOverviewSegment>(bySegment.values()));
		// all the logs that match, of which the page holds the first maxResults
		rsp.setVisitedDocs(rq.getMaxResults() > 0 ? count : bySegment.values().stream().mapToInt(List::size).sum());
		return rsp;
	}

	private STLDistinctRsp queryDistinct(STLDistinctRq rq) {
		List<String> keys = new ArrayList<String>();
		for (String fields : rq.getFields() == null ? new String[0] : rq.getFields())
			for (String key : fields.split(","))
				if (!key.trim().isEmpty()) keys.add(key.trim());
		ArrayList<STLDistinct> result = new ArrayList<STLDistinct>();
		for (String key : keys) {
			LinkedHashMap<String, Long> counts = new LinkedHashMap<String, Long>();
			for (StoreLog log : inSegments(rq.getSegments()))
				if (log.tags.containsKey(key) && matches(log, rq.getStatement(), rq.getDateFrom(), rq.getDateTo()))
					for (String v : log.tags.get(key))
						counts.merge(v, 1L, Long::sum);
			ArrayList<STLDistinctItem> items = new ArrayList<STLDistinctItem>();
			counts.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
					.forEach(e -> items.add(new STLDistinctItem(e.getKey(), e.getValue())));
			STLDistinct distinct = new STLDistinct(key);
			distinct.setItems(items);
			result.add(distinct);
		}
		STLDistinctRsp rsp = new STLDistinctRsp();
		rsp.setRqUri("queryDistinct");
		rsp.setFields(result);
		return rsp;
	}

	private STLStatRsp queryStatistic(STLStatRq rq) {
		STLStatSegment seg = new STLStatSegment();
		for (String key : rq.getFields() == null ? new String[0] : rq.getFields()) {
			TreeMap<Long, Long> counts = new TreeMap<Long, Long>();
			long total = 0;
			for (StoreLog log : inSegments(rq.getSegments()))
				if (log.tags.containsKey(key) && matches(log, rq.getQuery(), null, null))
					for (String v : log.tags.get(key))
						try {
							counts.merge(Long.parseLong(v.trim()), 1L, Long::sum);
							total++;
						} catch (NumberFormatException e) {
							// not a number: not part of the histogram
						}
			STLHisto histo = new STLHisto(key);
			long cumulative = 0;
			for (Map.Entry<Long, Long> e : counts.entrySet()) {
				cumulative += e.getValue();
				histo.getItems().add(new STLHistoItem(e.getKey(), cumulative, cumulative * 100.0 / total));
			}
			seg.getFields().add(histo);
		}
		STLStatRsp rsp = new STLStatRsp();
		rsp.setRqUri("queryStatistic");
		rsp.getSegments().add(seg);
		return rsp;
	}

	private STLBufferRsp loadBuffers(STLBufferRq rq) {
		STLBufferRsp rsp = new STLBufferRsp();
		rsp.setRqUri("loadBuffers");
		for (STLBufferRqSegment seg : rq)
			for (String id : seg.getBufferIDs())
				for (StoreLog log : inSegments(seg.getSegmentInfo() == null ? null : Arrays.asList(seg.getSegmentInfo())))
					if (log.buffers.containsKey(id)) {
						STLBuffer buffer = new STLBuffer();
						buffer.setId(id);
						buffer.setBuffer(log.buffers.get(id));
						rsp.addBuffer(id, buffer);
					}
		return rsp;
	}
}
