/*
 * Singleton sender. send serialises the DOM document once into a syslog frame and then delivers it
 * by the configured transport. UDP sends it as one datagram; TCP and TLS open a new connection for
 * each message and write an octet-counted frame. Try-with-resources closes every socket, also on
 * failure.
 */
package com.lanbelor.audit.client;

import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Sends audit messages to the audit repository as syslog messages (RFC 5424, MSGID "IHE+RFC-3881",
 * the audit message XML as the message): one datagram over UDP (RFC 5426), or octet counted over TCP
 * (RFC 6587) or TLS (RFC 5425).
 */
public class AuditTrail {

	private static final AuditTrail INSTANCE = new AuditTrail();

	private AuditTrail() {
	}

	public static AuditTrail getInstance() {
		return INSTANCE;
	}

	public void send(Document audit, AuditRepositoryClientConfiguration conf) throws IOException, AuditTrailException {
		byte[] msg = syslogMessage(audit);
		// Switching on a null transport would throw NullPointerException.
		switch (conf.getTransport()) {
			case UDP:
				try (DatagramSocket socket = new DatagramSocket()) {
					socket.send(new DatagramPacket(msg, msg.length, InetAddress.getByName(conf.getHost()), conf.getPort()));
				}
				break;
			case TCP:
				try (Socket socket = new Socket(conf.getHost(), conf.getPort())) {
					writeOctetCounted(socket.getOutputStream(), msg);
				}
				break;
			case TLS:
				// The default factory uses the JVM's default key and trust stores.
				try (SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(conf.getHost(), conf.getPort())) {
					SSLParameters params = socket.getSSLParameters();
					// Setting "HTTPS" endpoint identification makes the handshake check the host
					// name against the server certificate.
					params.setEndpointIdentificationAlgorithm("HTTPS");
					socket.setSSLParameters(params);
					writeOctetCounted(socket.getOutputStream(), msg);
				}
				break;
		}
	}

	private static void writeOctetCounted(OutputStream out, byte[] msg) throws IOException {
		// Octet counting: the byte length, then a space, then the bytes; a 1200-byte message goes
		// out as "1200 " followed by the message.
		out.write((msg.length + " ").getBytes(StandardCharsets.US_ASCII));
		out.write(msg);
		out.flush();
	}

	/**
	 * PRI 85 (facility authpriv, severity notice), version 1, time, host, application, no process id.
	 */
	private static byte[] syslogMessage(Document audit) throws AuditTrailException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The time is truncated to milliseconds to match the SSS pattern. A failing local host
		// lookup throws UnknownHostException, which is an IOException.
		out.write(("<85>1 " + OffsetDateTime.now().truncatedTo(ChronoUnit.MILLIS).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")) + " " + InetAddress.getLocalHost().getHostName() + " Spirit - IHE+RFC-3881 - ")
				.getBytes(StandardCharsets.UTF_8));
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// Without the declaration, the message text starts directly with the root element.
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			// UTF-8 output matches the UTF-8 header bytes, so the whole frame has one encoding.
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.transform(new DOMSource(audit), new StreamResult(out));
		} catch (TransformerException e) {
			// A serialisation failure is wrapped, so callers get one exception type for a message
			// that cannot be built.
			throw new AuditTrailException("unable to write the audit message", e);
		}
		return out.toByteArray();
	}
}
