/*
 * Stand-in for dcm4che 1.x (org.dcm4che.util), which no package registry serves: only the members
 * the project calls, TLS server sockets for a DICOM server.
 */
package org.dcm4che.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ServerSocketFactory;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

import org.dcm4cheri.util.SpiritCertificateValidatorListener;

/**
 * Builds TLS server sockets from a key store (the server's key), a trust store (the accepted peers),
 * the enabled protocols and cipher suites, whether clients must show a certificate, and a validator
 * told each client certificate. Each accepted socket shakes hands before accept() returns it (a failed
 * handshake is told to the failed-handshake listeners and the socket closed).
 */
public class SSLContextAdapter {

	private KeyStore key = null;
	private char[] keyPassword = null;
	private KeyStore trust = null;
	private String[] protocols = null;
	private boolean needClientAuth = true;
	private SpiritCertificateValidatorListener validator = null;
	private final List<HandshakeCompletedListener> completedListeners = new CopyOnWriteArrayList<HandshakeCompletedListener>();
	private final List<HandshakeFailedListener> failedListeners = new CopyOnWriteArrayList<HandshakeFailedListener>();

	public static SSLContextAdapter getInstance() {
		return new SSLContextAdapter();
	}

	public void setKey(KeyStore key, char[] password) {
		this.key = key;
		this.keyPassword = password;
	}

	public void setTrust(KeyStore trust) {
		this.trust = trust;
	}

	public void setEnabledProtocols(String[] protocols) {
		this.protocols = protocols;
	}

	public void setNeedClientAuth(boolean needClientAuth) {
		this.needClientAuth = needClientAuth;
	}

	public void setSCertValidator(SpiritCertificateValidatorListener validator) {
		this.validator = validator;
	}

	public void addHandshakeCompletedListener(HandshakeCompletedListener l) {
		completedListeners.add(l);
	}

	public void addHandshakeFailedListener(HandshakeFailedListener l) {
		failedListeners.add(l);
	}

	private SSLContext context() throws GeneralSecurityException {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(key, keyPassword);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		X509TrustManager tm = null;
		for (TrustManager t : tmf.getTrustManagers()) {
			if (t instanceof X509TrustManager) {
				tm = (X509TrustManager) t;
			}
		}
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), new TrustManager[] {new ValidatingTrustManager(tm)}, null);
		return ctx;
	}

	/**
	 * The trust store's check, then the validator for client certificates.
	 */
	private final class ValidatingTrustManager extends X509ExtendedTrustManager {
		private final X509TrustManager tm;

		ValidatingTrustManager(X509TrustManager tm) {
			this.tm = tm;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
			tm.checkClientTrusted(chain, authType);
			if (validator != null && chain.length > 0) {
				validator.isRevoked(chain[0], (SSLSocket) socket);
			}
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
			tm.checkServerTrusted(chain, authType);
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
			tm.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
			tm.checkServerTrusted(chain, authType);
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			tm.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			tm.checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return tm.getAcceptedIssuers();
		}
	}

	/**
	 * A factory of TLS server sockets with the cipher suites (and the settings of this adapter).
	 */
	public ServerSocketFactory getServerSocketFactory(final String[] cipherSuites) throws GeneralSecurityException {
		final javax.net.ssl.SSLServerSocketFactory f = context().getServerSocketFactory();
		return new ServerSocketFactory() {
			@Override
			public ServerSocket createServerSocket(int port) throws IOException {
				return configure((SSLServerSocket) f.createServerSocket(port));
			}

			@Override
			public ServerSocket createServerSocket(int port, int backlog) throws IOException {
				return configure((SSLServerSocket) f.createServerSocket(port, backlog));
			}

			@Override
			public ServerSocket createServerSocket(int port, int backlog, InetAddress ifAddress) throws IOException {
				return configure((SSLServerSocket) f.createServerSocket(port, backlog, ifAddress));
			}

			private ServerSocket configure(final SSLServerSocket ss) throws IOException {
				ss.setEnabledCipherSuites(cipherSuites);
				if (protocols != null) {
					ss.setEnabledProtocols(protocols);
				}
				ss.setNeedClientAuth(needClientAuth);
				return new ServerSocket() {
					@Override
					public Socket accept() throws IOException {
						while (true) {
							SSLSocket s = (SSLSocket) ss.accept();
							for (HandshakeCompletedListener l : completedListeners) {
								s.addHandshakeCompletedListener(l);
							}
							try {
								s.startHandshake();
								return s;
							} catch (IOException e) {
								for (HandshakeFailedListener l : failedListeners) {
									l.handshakeFailed(new HandshakeFailedEvent(s, e));
								}
								s.close();
							}
						}
					}

					@Override
					public int getLocalPort() {
						return ss.getLocalPort();
					}

					@Override
					public boolean isClosed() {
						return ss.isClosed();
					}

					@Override
					public void close() throws IOException {
						ss.close();
						super.close();
					}
				};
			}
		};
	}
}
