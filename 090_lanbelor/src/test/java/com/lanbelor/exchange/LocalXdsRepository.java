package com.lanbelor.exchange;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Test fixture: an XDS.b repository on localhost (SOAP 1.2) that answers Retrieve Document Set
 * (ITI-43) from the documents it is given and keeps each Provide and Register (ITI-41) request.
 */
public class LocalXdsRepository implements AutoCloseable {

	public final Map<String, byte[]> documents = new HashMap<String, byte[]>();
	public final List<Document> submissions = new ArrayList<Document>();
	public String submitStatus = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success";

	private final HttpServer server;

	public LocalXdsRepository() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/xds", exchange -> {
			String answer;
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				Document rq = f.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
				answer = answer(rq);
			} catch (Exception e) {
				throw new java.io.IOException(e);
			}
			byte[] body = ("<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\"><env:Body>" + answer
					+ "</env:Body></env:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/xds";
	}

	private String answer(Document rq) {
		String xdsb = "urn:ihe:iti:xds-b:2007";
		if (rq.getElementsByTagNameNS(xdsb, "ProvideAndRegisterDocumentSetRequest").getLength() > 0) {
			submissions.add(rq);
			return "<rs:RegistryResponse xmlns:rs=\"urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0\" status=\"" + submitStatus + "\"/>";
		}
		StringBuilder sb = new StringBuilder("<xdsb:RetrieveDocumentSetResponse xmlns:xdsb=\"" + xdsb + "\">"
				+ "<rs:RegistryResponse xmlns:rs=\"urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0\" status=\"urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success\"/>");
		NodeList requests = rq.getElementsByTagNameNS(xdsb, "DocumentRequest");
		for (int i = 0; i < requests.getLength(); i++) {
			Element r = (Element) requests.item(i);
			String repository = r.getElementsByTagNameNS(xdsb, "RepositoryUniqueId").item(0).getTextContent();
			String uid = r.getElementsByTagNameNS(xdsb, "DocumentUniqueId").item(0).getTextContent();
			byte[] doc = documents.get(uid);
			if (doc != null) {
				sb.append("<xdsb:DocumentResponse><xdsb:RepositoryUniqueId>").append(repository).append("</xdsb:RepositoryUniqueId>")
						.append("<xdsb:DocumentUniqueId>").append(uid).append("</xdsb:DocumentUniqueId><xdsb:mimeType>text/xml</xdsb:mimeType>")
						.append("<xdsb:Document>").append(Base64.getEncoder().encodeToString(doc)).append("</xdsb:Document></xdsb:DocumentResponse>");
			}
		}
		return sb.append("</xdsb:RetrieveDocumentSetResponse>").toString();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
