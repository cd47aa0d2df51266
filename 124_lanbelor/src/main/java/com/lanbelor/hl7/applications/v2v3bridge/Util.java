/*
 * Static helpers: marshal renders a JAXB object to a string with the given marshaller, and
 * sendAndReceiveV2Message performs one blocking HL7 v2 request and reply over a new socket.
 */
package com.lanbelor.hl7.applications.v2v3bridge;

import ca.uhn.hl7v2.app.ActiveConnection;
import ca.uhn.hl7v2.app.Connection;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.GenericParser;

import com.lanbelor.susi.hl7.v2.llp.TmedLowerLayerProtocol;
import com.lanbelor.translog.log.msg.STL;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import java.io.StringWriter;
import java.net.Socket;

public class Util {

	public static String marshal(Object obj, Marshaller marshaller)
			throws JAXBException {
		StringWriter out = new StringWriter();
		marshaller.marshal(obj, out);
		return out.toString();
	}

	public static Message sendAndReceiveV2Message(Message msg, String host,
			int port, STL stl) throws Exception {
		// Each call opens its own socket. The connection is closed in finally, then the socket by
		// try-with-resources, whether sendAndReceive returns or throws.
		try (Socket s = new Socket(host, port)) {
			Connection conn = new ActiveConnection(new GenericParser(),
					new TmedLowerLayerProtocol(stl), s);
			conn.activate();

			try {
				Message message = conn.getInitiator().sendAndReceive(msg);
				return message;
			} finally {
				if (conn != null) {
					conn.close();
				}
			}
		}
	}
}
