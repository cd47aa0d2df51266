package com.lanbelor.hl7.v2.adapter;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.Connection;
import ca.uhn.hl7v2.validation.impl.ValidationContextFactory;

import com.lanbelor.susi.hl7.v2.srv.V2Server;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The V2 adapter tests' set-up: a shipped configuration (cs/&lt;name&gt;.xml) run in the susi stand-in host as V2AdpMain
 * starts it, its HL7 v2 listener on a free port of localhost, and an HL7 v2 client connected to it.
 */
final class V2AdpTestHost implements AutoCloseable {

	final int port;
	final V2AdpMain host;
	final HapiContext ctx;
	final Connection connection;

	/**
	 * Runs the shipped configuration with its listener port (shippedPort) replaced by a free one and each further text
	 * replaced as the pairs (text, replacement) of the replacements say, in a copy in the folder.
	 */
	V2AdpTestHost(Path dir, String name, int shippedPort, String... replacements) throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String cfg;
		try (InputStream in = V2AdpTestHost.class.getClassLoader().getResourceAsStream("cs/" + name + ".xml")) {
			cfg = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("port=\"" + shippedPort + "\"", "port=\"" + port + "\"");
		}
		for (int i = 0; i < replacements.length; i += 2)
			cfg = cfg.replace(replacements[i], replacements[i + 1]);
		File file = dir.resolve(name + ".xml").toFile();
		Files.writeString(file.toPath(), cfg);
		COBClassModelHL7V2Adapters.init();
		host = new V2AdpMain(new String[] {file.getPath()}, V2Server.class, name);
		host.start();
		ctx = new DefaultHapiContext();
		ctx.setValidationContext(ValidationContextFactory.noValidation());
		connection = ctx.newClient("localhost", port, false);
	}

	@Override
	public void close() throws Exception {
		connection.close();
		ctx.close();
		host.stop();
	}
}
