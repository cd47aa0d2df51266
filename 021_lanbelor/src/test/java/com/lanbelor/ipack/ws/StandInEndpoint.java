package com.lanbelor.ipack.ws;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.xml.ws.Endpoint;
import javax.xml.ws.soap.SOAPBinding;

/**
 * Publishes a stand-in iPack service on 127.0.0.1 at a free port and puts its WSDL on the test
 * classpath under the name the clients' WSDLurl looks up, so the clients reach the stand-in (the older API, whose WSDLs
 * the main code does not ship); or, for API 4060, whose WSDLs it ships, only publishes it.
 */
public final class StandInEndpoint {

	private StandInEndpoint() {
	}

	public static Endpoint publish(Object implementor, String path, String wsdlResourceName) throws Exception {
		String address = address(path);
		Endpoint endpoint = Endpoint.publish(address, implementor);
		Path classpathRoot = Paths.get(StandInEndpoint.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		try (InputStream wsdl = new URL(address + "?wsdl").openStream()) {
			Files.copy(wsdl, classpathRoot.resolve(wsdlResourceName), StandardCopyOption.REPLACE_EXISTING);
		}
		return endpoint;
	}

	/**
	 * Publishes a stand-in of a service whose WSDL the main code ships (SOAP 1.2, as 099's iPack services of API 4060):
	 * its address, which the test's clients are pointed at.
	 */
	public static String publish12(Object implementor, String path, List<Endpoint> published) throws Exception {
		String address = address(path);
		Endpoint endpoint = Endpoint.create(SOAPBinding.SOAP12HTTP_BINDING, implementor);
		endpoint.publish(address);
		published.add(endpoint);
		return address;
	}

	private static String address(String path) throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/" + path;
		}
	}
}
