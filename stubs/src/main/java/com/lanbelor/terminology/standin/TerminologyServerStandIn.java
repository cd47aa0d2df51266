/*
 * Stand-in for the ELGA terminology server (its git server's raw files, e.g.
 * terminologies/CodeSystem-eimpf-impfstoffe/CodeSystem-eimpf-impfstoffe.1.svsextelga.xml, and its FHIR server's reads,
 * e.g. fhir/CodeSystem/eimpf-impfstoffe) that 126's terminology tools and daemon download from. The real one can't be
 * had: a small HTTP server on localhost (JDK HTTP server) that serves the files of a folder it is given, by the
 * request's path (the query is ignored); a path without a file of its own is served from the file of that path plus
 * ".xml" (the FHIR reads), anything else is a 404. E.g.
 * java -cp $CP com.lanbelor.terminology.standin.TerminologyServerStandIn 8143 126_lanbelor/example/terminology
 */
package com.lanbelor.terminology.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class TerminologyServerStandIn implements AutoCloseable
{
	private final HttpServer server;

	private final Path root;

	public TerminologyServerStandIn(int port, Path root) throws Exception
	{
		this.root = root.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> {
			try
			{
				Path file = file(ex.getRequestURI().getPath());
				if (file == null || !"GET".equals(ex.getRequestMethod()))
				{
					ex.sendResponseHeaders(404, -1);
					return;
				}
				byte[] body = Files.readAllBytes(file);
				ex.getResponseHeaders().add("Content-Type", file.toString().contains("/fhir/") ? "application/fhir+xml; charset=UTF-8" : "application/xml; charset=UTF-8");
				ex.sendResponseHeaders(200, body.length);
				try (OutputStream out = ex.getResponseBody())
				{
					out.write(body);
				}
			}
			finally
			{
				ex.close();
			}
		});
		server.start();
	}

	/** The file the path names below the folder (or that path plus ".xml"); null if there is none. */
	private Path file(String path)
	{
		Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
		if (!file.startsWith(root))
			return null;
		if (Files.isRegularFile(file))
			return file;
		Path xml = Path.of(file + ".xml");
		return Files.isRegularFile(xml) ? xml : null;
	}

	/** The base URL of the server (with a trailing slash). */
	public String url()
	{
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@Override
	public void close()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length < 2)
		{
			System.err.println("usage: TerminologyServerStandIn <port> <folder>");
			System.exit(2);
		}
		TerminologyServerStandIn standIn = new TerminologyServerStandIn(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("terminology server stand-in at " + standIn.url() + " serving " + args[1]);
	}
}
