package com.lanbelor.mxde;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Test stand-in of an XDS.b registry and repository on 127.0.0.1 (JDK HttpServer): answers every
 * stored query with its document entries, submission set and associations (the given ebRIM
 * objects), and Remove Documents and Delete Document Set with success; keeps the request bodies.
 */
public class RegistryStandIn implements AutoCloseable {

	public final List<Element> requests = new ArrayList<>();
	public volatile String objects = "";
	private final HttpServer server;

	public RegistryStandIn() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/xds", ex -> {
			try {
				MimeHeaders h = new MimeHeaders();
				h.addHeader("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
				SOAPMessage rq = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage(h, ex.getRequestBody());
				Element body = null;
				for (Node n = rq.getSOAPBody().getFirstChild(); n != null && body == null; n = n.getNextSibling())
					if (n instanceof Element) body = (Element) n;
				synchronized (requests) {
					requests.add(body);
				}
				String rsp = "AdhocQueryRequest".equals(body.getLocalName())
						? "<query:AdhocQueryResponse xmlns:query='urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0' status='urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success'>"
								+ "<rim:RegistryObjectList xmlns:rim='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0'>" + objects + "</rim:RegistryObjectList></query:AdhocQueryResponse>"
						: "<rs:RegistryResponse xmlns:rs='urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0' status='urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success'/>";
				SOAPMessage out = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				out.getSOAPBody().addDocument(f.newDocumentBuilder().parse(new ByteArrayInputStream(rsp.getBytes("UTF-8"))));
				out.saveChanges();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				out.writeTo(bytes);
				ex.getResponseHeaders().add("Content-Type", "application/soap+xml; charset=UTF-8");
				ex.sendResponseHeaders(200, bytes.size());
				try (OutputStream os = ex.getResponseBody()) {
					os.write(bytes.toByteArray());
				}
			} catch (Exception e) {
				e.printStackTrace();
				ex.sendResponseHeaders(500, -1);
			} finally {
				ex.close();
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/xds";
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
