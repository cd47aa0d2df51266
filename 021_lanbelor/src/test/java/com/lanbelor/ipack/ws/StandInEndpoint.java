package com.lanbelor.ipack.ws;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.xml.ws.Endpoint;

/**
 * Publishes a stand-in iPack service on 127.0.0.1 at a free port and puts its WSDL on the test
 * classpath under the name the clients' WSDLurl looks up, so the clients reach the stand-in.
 */
public final class StandInEndpoint {

	private StandInEndpoint() {
	}

	public static Endpoint publish(Object implementor, String path, String wsdlResourceName) throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String address = "http://127.0.0.1:" + port + "/" + path;
		Endpoint endpoint = Endpoint.publish(address, implementor);
		Path classpathRoot = Paths.get(StandInEndpoint.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		try (InputStream wsdl = new URL(address + "?wsdl").openStream()) {
			Files.copy(wsdl, classpathRoot.resolve(wsdlResourceName), StandardCopyOption.REPLACE_EXISTING);
		}
		return endpoint;
	}
}
