/*
 * Part of the stand-ins (stubs/) for the outside servers: the answer writing their HTTP servers share.
 */
package com.lanbelor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import javax.xml.soap.SOAPMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes a stand-in's answer to an exchange; runs a stand-in's handler with the 500 on a failure and the close. */
public final class HttpAnswer {

	/** A stand-in's handling of one exchange. */
	public interface Answer {
		void answer(HttpExchange ex) throws Exception;
	}

	private HttpAnswer() {
	}

	/** The handler that runs the answer, answers 500 where it fails and closes the exchange. */
	public static HttpHandler guarded(Answer answer) {
		return ex -> {
			try {
				answer.answer(ex);
			} catch (Exception e) {
				e.printStackTrace();
				ex.sendResponseHeaders(500, -1);
			} finally {
				ex.close();
			}
		};
	}

	/** Sends the status and the body (no body: length -1), with its content type where one is given. */
	public static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		if (contentType != null) ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
	}

	/** Sends a SOAP 1.2 message. */
	public static void sendSoap(HttpExchange ex, int status, SOAPMessage message) throws Exception {
		message.saveChanges();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		message.writeTo(bytes);
		send(ex, status, "application/soap+xml; charset=UTF-8", bytes.toByteArray());
	}
}
