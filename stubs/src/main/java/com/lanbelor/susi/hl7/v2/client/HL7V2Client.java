/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.v2.client;

import ca.uhn.hl7v2.llp.LLPException;
import ca.uhn.hl7v2.llp.MinLLPReader;
import ca.uhn.hl7v2.llp.MinLLPWriter;

import com.lanbelor.codesystem.model.CI;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Server;
import com.lanbelor.translog.log.msg.STL;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * An HL7 v2 client over MLLP, configured by its attributes "host" (default localhost), "port" and
 * "timeout" (ms, default 30000): sends one ER7 message and answers the response message.
 */
public class HL7V2Client extends CI {

	private static final long serialVersionUID = 1L;

	private transient Socket socket = null;

	/**
	 * Sends the message and waits for the response; with keepConnection the connection stays open for
	 * the next message, else it is closed.
	 */
	public synchronized String send(STL stl, String msg, boolean keepConnection) throws SException {
		try {
			if (socket == null || socket.isClosed()) {
				String host = getAttrVal("host", "localhost");
				int port = getAttrValInt("port", 2575);
				stl.debug("connecting to HL7 v2 receiver " + host + ":" + port);
				socket = new Socket();
				socket.connect(new InetSocketAddress(host, port), getAttrValInt("timeout", 30000));
				socket.setSoTimeout(getAttrValInt("timeout", 30000));
			}
			new MinLLPWriter(socket.getOutputStream()).writeMessage(msg);
			String rsp = new MinLLPReader(socket.getInputStream()).getMessage();
			if (rsp == null) throw new IOException("connection closed before the response arrived");
			return rsp;
		} catch (IOException | LLPException | IllegalArgumentException e) {
			close();
			throw new SException(SExceptionInfoHL7V2Server.Hl7MessageProcessingFailed, "sending to " + buildCfgHierarchyInfo() + " failed: " + e, buildCfgHierarchyInfo(), e);
		} finally {
			if (!keepConnection) close();
		}
	}

	private void close() {
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
			// already unusable
		}
		socket = null;
	}
}
