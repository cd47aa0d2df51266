/*
 * Stand-in for the audit repository (ATNA Audit Record Repository) the application's audits are sent to,
 * which is outside server software: a syslog receiver over UDP on localhost that keeps the messages.
 */
package com.lanbelor.atna.repository;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives syslog audit messages on a UDP port of localhost and keeps them.
 */
public class AuditRepositoryStandIn implements AutoCloseable {

	private final DatagramSocket socket;
	private final List<String> messages = new ArrayList<String>();
	private final Thread receiver;

	public AuditRepositoryStandIn(int port) throws SocketException, IOException {
		socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		receiver = new Thread(this::receive, "AuditRepositoryStandIn");
		receiver.setDaemon(true);
		receiver.start();
	}

	private void receive() {
		byte[] buf = new byte[65535];
		while (!socket.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
			} catch (IOException e) {
				return;
			}
			String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
			synchronized (messages) {
				messages.add(msg);
				messages.notifyAll();
			}
			System.out.println("AuditRepositoryStandIn: " + msg);
		}
	}

	/**
	 * The messages received so far.
	 */
	public List<String> messages() {
		synchronized (messages) {
			return new ArrayList<String>(messages);
		}
	}

	/**
	 * Waits up to the timeout until at least count messages were received.
	 */
	public List<String> awaitMessages(int count, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (messages) {
			while (messages.size() < count && System.currentTimeMillis() < end)
				messages.wait(Math.max(1, end - System.currentTimeMillis()));
			return new ArrayList<String>(messages);
		}
	}

	@Override
	public void close() {
		socket.close();
	}

	/**
	 * Runs the repository on the port (default 5514) until the process ends.
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5514;
		new AuditRepositoryStandIn(port);
		System.out.println("AuditRepositoryStandIn: listening on localhost:" + port + " (UDP syslog)");
		Thread.currentThread().join();
	}
}
