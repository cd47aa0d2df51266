package com.lanbelor.ipack.ws;

import java.net.ServerSocket;
import java.util.List;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.Endpoint;
import javax.xml.ws.soap.SOAPBinding;

/**
 * Publishes a stand-in iPack service on 127.0.0.1 at a free port, SOAP 1.2 as the WSDLs the clients load (shipped with
 * the main code, those of 099's iPack services); the test points its clients at the stand-in's address.
 */
public final class StandInEndpoint {

	private StandInEndpoint() {
	}

	/** Publishes the stand-in (kept in published, to be stopped): its address. */
	public static String publish(Object implementor, String path, List<Endpoint> published) throws Exception {
		String address;
		try (ServerSocket socket = new ServerSocket(0)) {
			address = "http://127.0.0.1:" + socket.getLocalPort() + "/" + path;
		}
		Endpoint endpoint = Endpoint.create(SOAPBinding.SOAP12HTTP_BINDING, implementor);
		endpoint.publish(address);
		published.add(endpoint);
		return address;
	}

	/** The client's port sends to the address (the stand-in's) in place of its WSDL's. */
	public static void sendTo(Object port, String address) {
		((BindingProvider) port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, address);
	}
}
