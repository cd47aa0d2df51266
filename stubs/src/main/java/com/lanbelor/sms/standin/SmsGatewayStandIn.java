/*
 * Stand-in for the outside SMS gateway that 039's SMS plugin sends its messages to (HTTP GET with the parameters SMS,
 * RECEIVER and ORIGINATOR); the real one can't be had and sends no SMS from here. A small HTTP server on localhost
 * (JDK HTTP server) that keeps each message it is sent and prints it, so that whoever registers reads the code.
 */
package com.lanbelor.sms.standin;

import com.sun.net.httpserver.HttpExchange;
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

/**
 * The gateway on http://localhost:&lt;port&gt;/sms (port 0: a free one): a GET with SMS and RECEIVER is a message (answered
 * "OK", one without them 400), a GET without parameters lists the messages sent so far, one a line.
 */
public class SmsGatewayStandIn implements AutoCloseable
{
	/** The messages sent, each with its parameters by name (SMS, RECEIVER, ORIGINATOR). */
	public final List<Map<String, String>> messages = new CopyOnWriteArrayList<Map<String, String>>();

	private final HttpServer server;

	public SmsGatewayStandIn(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/sms", this::handle);
		server.start();
	}

	public String url()
	{
		return "http://localhost:" + server.getAddress().getPort() + "/sms";
	}

	/** The text of the last message sent to the number, null when none was. */
	public String lastTo(String receiver)
	{
		String text = null;
		for (Map<String, String> message : messages)
		{
			if (receiver.equals(message.get("RECEIVER")))
			{
				text = message.get("SMS");
			}
		}
		return text;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String parameter : query == null ? new String[0] : query.split("&"))
		{
			int eq = parameter.indexOf('=');
			if (eq > 0)
			{
				parameters.put(parameter.substring(0, eq), URLDecoder.decode(parameter.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		int status = 200;
		StringBuilder answer = new StringBuilder();
		if (parameters.isEmpty())
		{
			messages.forEach(m -> answer.append(m).append('\n'));
		}
		else if (parameters.get("SMS") == null || parameters.get("RECEIVER") == null)
		{
			status = 400;
			answer.append("SMS and RECEIVER are required");
		}
		else
		{
			messages.add(parameters);
			System.out.println("SMS from " + parameters.get("ORIGINATOR") + " to " + parameters.get("RECEIVER") + ": " + parameters.get("SMS"));
			answer.append("OK");
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	@Override
	public void close()
	{
		server.stop(0);
	}

	/** Runs the gateway on the port (default 8151) until the process ends. */
	public static void main(String[] args) throws Exception
	{
		SmsGatewayStandIn gateway = new SmsGatewayStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8151);
		System.out.println("SMS gateway stand-in at " + gateway.url());
	}
}
