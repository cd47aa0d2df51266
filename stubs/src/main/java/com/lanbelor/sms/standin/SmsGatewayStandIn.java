/*
 * Stand-in for the outside SMS gateway that 039's SMS plugin sends its texts to (HTTP GET with the parameters SMS,
 * RECEIVER and ORIGINATOR); the real one can't be had: a small HTTP server on localhost (JDK HTTP server) that keeps
 * and prints each SMS it gets and answers OK.
 */
package com.lanbelor.sms.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmsGatewayStandIn implements AutoCloseable
{
	private final HttpServer server;

	/** The SMS received, in order: each its parameters (SMS, RECEIVER, ORIGINATOR). */
	public final List<Map<String, String>> received = new CopyOnWriteArrayList<Map<String, String>>();

	public SmsGatewayStandIn(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/sms", exchange -> {
			Map<String, String> sms = new LinkedHashMap<String, String>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String parameter : query == null ? new String[0] : query.split("&"))
			{
				String[] nameValue = parameter.split("=", 2);
				sms.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
			received.add(sms);
			System.out.println("SMS to " + sms.get("RECEIVER") + " from " + sms.get("ORIGINATOR") + ": " + sms.get("SMS"));
			byte[] ok = "OK".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, ok.length);
			exchange.getResponseBody().write(ok);
			exchange.close();
		});
		server.start();
	}

	/** The gateway's endpoint. */
	public String url()
	{
		return "http://localhost:" + server.getAddress().getPort() + "/sms";
	}

	/** The text of the last SMS to the receiver, null when none came. */
	public String last(String receiver)
	{
		String text = null;
		for (Map<String, String> sms : received)
			if (receiver.equals(sms.get("RECEIVER")))
				text = sms.get("SMS");
		return text;
	}

	@Override
	public void close()
	{
		server.stop(0);
	}

	/** Runs the stand-in on the port (default 8139) until the process ends. */
	public static void main(String[] args) throws Exception
	{
		SmsGatewayStandIn standIn = new SmsGatewayStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8139);
		System.out.println("SMS gateway stand-in at " + standIn.url());
	}
}
