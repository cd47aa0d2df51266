/*
 * Stand-in for dcm4che 1.x (org.dcm4che.server), which no package registry serves: only the members
 * the project calls, a TCP server that runs a DICOM acceptor per connection.
 */
package org.dcm4che.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ServerSocketFactory;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;

import org.dcm4che.util.HandshakeFailedEvent;
import org.dcm4che.util.HandshakeFailedListener;

/**
 * Listens on its port (all interfaces) and hands each connection to the handler on its own thread, at
 * most maxClients at a time (a connection beyond them is closed). TLS sockets are told the handshake
 * listeners and shake hands first.
 */
public class Server {

	private final DcmHandler handler;
	private int port = 104;
	private int maxClients = 50;
	private ServerSocketFactory ssf = ServerSocketFactory.getDefault();
	private final List<HandshakeCompletedListener> completedListeners = new CopyOnWriteArrayList<HandshakeCompletedListener>();
	private final List<HandshakeFailedListener> failedListeners = new CopyOnWriteArrayList<HandshakeFailedListener>();
	private ServerSocket ss = null;
	private ExecutorService pool = null;

	Server(DcmHandler handler) {
		this.handler = handler;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return ss != null ? ss.getLocalPort() : port;
	}

	public void setMaxClients(int maxClients) {
		this.maxClients = maxClients;
	}

	public void setServerSocketFactory(ServerSocketFactory ssf) {
		this.ssf = ssf;
	}

	public void addHandshakeCompletedListener(HandshakeCompletedListener l) {
		completedListeners.add(l);
	}

	public void addHandshakeFailedListener(HandshakeFailedListener l) {
		failedListeners.add(l);
	}

	public synchronized void start() throws IOException {
		if (ss != null) {
			throw new IllegalStateException("already running");
		}
		ss = ssf.createServerSocket(port);
		pool = new ThreadPoolExecutor(0, maxClients, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		final ServerSocket serverSocket = ss;
		// not a daemon thread: the server keeps the program running until stopped
		new Thread(() -> accept(serverSocket), "dcm-server-" + getPort()).start();
	}

	private void accept(ServerSocket serverSocket) {
		while (!serverSocket.isClosed()) {
			final Socket s;
			try {
				s = serverSocket.accept();
			} catch (IOException e) {
				return;
			}
			try {
				pool.execute(() -> serve(s));
			} catch (java.util.concurrent.RejectedExecutionException e) {
				try {
					s.close();
				} catch (IOException ignored) {
					// closed anyway
				}
			}
		}
	}

	private void serve(Socket s) {
		try {
			if (s instanceof SSLSocket) {
				SSLSocket ssl = (SSLSocket) s;
				for (HandshakeCompletedListener l : completedListeners) {
					ssl.addHandshakeCompletedListener(l);
				}
				try {
					ssl.startHandshake();
				} catch (IOException e) {
					for (HandshakeFailedListener l : failedListeners) {
						l.handshakeFailed(new HandshakeFailedEvent(ssl, e));
					}
					s.close();
					return;
				}
			}
			handler.handle(s);
		} catch (IOException e) {
			try {
				s.close();
			} catch (IOException ignored) {
				// closed anyway
			}
		}
	}

	public synchronized void stop() {
		if (ss == null) {
			return;
		}
		try {
			ss.close();
		} catch (IOException e) {
			// closed anyway
		}
		pool.shutdown();
		ss = null;
	}
}
