/*
 * Starts a susi host whose config holds one XdsSoapService at path /xds, with the caller's
 * elements pasted inside it. It also posts SOAP 1.2 requests with MIME attachments, either to that
 * host or to any URL. The constructor writes the config, registers the element class, starts the
 * host and reads back its port, which post then targets until close stops the host.
 */
package com.lanbelor.mxde;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.susi.soap.SusiSoapService;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.xml.sax.InputSource;

/**
 * Test support: an XDS SOAP service in the susi stand-in host with the given handler elements (the
 * mXDE handlers), posting XDS requests to it as SOAP 1.2 with MIME attachments.
 */
public class MxdeHost implements AutoCloseable {

	private final SusiMain<SusiBaseService> host;
	private final int port;

	public MxdeHost(Path dir, String handlers) throws Exception {
		// Does its setup only on its first call in the JVM, while MxdeTestSupport's cdr is still
		// null.
		MxdeTestSupport.config();
		// port='0' means the real port is read back after start. The handlers text goes in as raw
		// XML, so it must be well-formed.
		String cfg = "<SusiCfg key='MXDEHost'>"
				+ "<XdsSoapService key='MXDEService' host='localhost' port='0' path='/xds' logLevel='DEBUG'>" + handlers
				+ "</XdsSoapService></SusiCfg>";
		Path file = dir.resolve("MXDEHost.xml");
		Files.writeString(file, cfg);
		// Maps the XdsSoapService element used in cfg to SusiSoapService before the host reads the
		// file.
		COBClassModel.instance().addClassDef("XdsSoapService", SusiSoapService.class, true, "an XDS SOAP service");
		host = new SusiMain<SusiBaseService>(new String[] {file.toString()}, SusiBaseService.class, "MXDEHost");
		host.start();
		// Reads the port of the first HTTP service. get() throws NoSuchElementException if the
		// host started none.
		port = host.services().stream().filter(s -> s instanceof SusiHttpService).map(s -> ((SusiHttpService) s).port()).findFirst().get();
	}

	/**
	 * Posts the body with the action and the attachments (text/xml); answers the response.
	 */
	public HttpResponse<String> post(String action, String body, byte[]... attachments) throws Exception {
		return post("http://localhost:" + port + "/xds/", action, body, attachments);
	}

	/**
	 * Posts as post does, to another XDS SOAP endpoint (the registry stand-in).
	 */
	public static HttpResponse<String> post(String url, String action, String body, byte[]... attachments) throws Exception {
		SOAPMessage msg = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		// Parsed namespace-aware so that the body's prefixed elements (xdsb, lcm, rim) keep their
		// namespaces in the SOAP body.
		msg.getSOAPBody().addDocument(f.newDocumentBuilder().parse(new InputSource(new java.io.StringReader(body))));
		msg.getSOAPHeader().addHeaderElement(new javax.xml.namespace.QName("http://www.w3.org/2005/08/addressing", "Action", "wsa")).setTextContent(action);
		int n = 0;
		for (byte[] a : attachments) {
			AttachmentPart part = msg.createAttachmentPart(new javax.activation.DataHandler(new com.lanbelor.xds.io.ByteArrayDataSource(a, "text/xml")));
			// Content ids run doc0, doc1 and so on in argument order. provideAndRegister refers to
			// cid:doc0@mxde, so the document must be the first attachment.
			part.setContentId("<doc" + (n++) + "@mxde>");
			msg.addAttachmentPart(part);
		}
		// Fills in the MIME headers, including the multipart Content-Type and its boundary, which
		// the request below copies.
		msg.saveChanges();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		msg.writeTo(out);
		String contentType = String.join(",", msg.getMimeHeaders().getHeader("Content-Type"));
		HttpRequest rq = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", contentType)
				.POST(HttpRequest.BodyPublishers.ofByteArray(out.toByteArray())).build();
		return HttpClient.newHttpClient().send(rq, HttpResponse.BodyHandlers.ofString());
	}

	@Override
	public void close() {
		host.stop();
	}
}
