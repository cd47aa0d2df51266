package com.lanbelor.gwt.identityprovider.server;

import com.lanbelor.security.ssl.HttpsSocketSetup;
import com.lanbelor.xua.configuration.client.ClientXUAConfiguration;
import com.lanbelor.xua.configuration.client.WSTrustConfigurationContainer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Enumeration;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * The Gemalto Login Service receives a Gemalto SAML response.
 * 
 * It posts the response together with the remaining request parameters to
 * the SAMLReceiverPortalRedirect of the EllaLin and writes back its
 * answer with its cookies, so that the browser holds the session the
 * receiver logged in.
 * 
 */
public class GemaltoLoginService extends HttpServlet {

	/** Internal serial version identifier */
	private static final long serialVersionUID = -8453583292451144452L;
	/** Log4j Logger */
	private static final Logger l = Logger
			.getLogger(GemaltoLoginService.class);

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// Forward to the doPost method
		doPost(req, resp);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		String myResponse = request.getParameter("SAMLResponse");
		l.debug("Obtained response, base64encoded");

		String baseURL = request.getRequestURL().substring(
				0,
				request.getRequestURL().indexOf(request.getContextPath()));
		l.debug("Created baseURL:" + baseURL);
		try {
			l.debug("Redirecting");
			byte[] redirect_response = redirect(
					request, response,
					baseURL
							+ "/EllaLin/EllaLin/SAMLReceiverPortalRedirect",
					myResponse);
			PrintWriter out = response.getWriter();
			out.println(new String(redirect_response, response.getCharacterEncoding()));
			out.close();
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	/**
	 * Redirects a from the Assertion Consumer Service obtained request to a
	 * different URL.
	 * 
	 * @param request
	 *            HttpServletRequest of the doPost.
	 * @param response
	 *            HttpServletResponse of the doPost, which gets the cookies of the answer.
	 * @param consumerServiceUrl
	 *            Contains the consumer service URL.
	 * @param saml_response
	 *            Contains the consumer SAML response.
	 * @return byte[] Contains the response from the consumer service.
	 * @throws Exception
	 *             In case of failure.
	 */
	private byte[] redirect(HttpServletRequest request, HttpServletResponse response,
			String consumerServiceUrl, String saml_response) throws Exception {

		// Create the connection to the consumer service URL
		URL url = new URL(consumerServiceUrl);
		if(consumerServiceUrl.startsWith("https")) {
			l.debug(consumerServiceUrl + " is https try to setup certificates for tls communication");
			l.debug("Certificates are used from XUA Client");
			setupCertificate();
		}
		
		URLConnection connection = url.openConnection();

		// Configure the connection
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setAllowUserInteraction(false);

		OutputStream poster = connection.getOutputStream();

		// Loop over the parameters to include them into the POST request
		String val = "SAMLResponse=" + encode(saml_response);
		for (@SuppressWarnings("rawtypes")
		Enumeration e = request.getParameterNames(); e.hasMoreElements();) {

			String key = (String) e.nextElement();
			if (key.equals("SAMLRequest"))
				continue;
			else if (key.equals("x509User") || key.equals("x509Role")
					|| key.equals("x509Organisation"))
				continue;
			else if (key.equals("purposeOfUse"))
				continue;
			else if (key.equals("SAMLResponse"))
				continue;
			String value = request.getParameter(key);
			val += "&" + encode(key) + "=" + encode(value);
		}

		// Post the information
		l.debug("Going to post the SAML response and request parameters");
		poster.write(val.getBytes());
		poster.close();

		// Return the return value wrapped into a byte array
		System.out.println("Returned from the server, reading");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try (InputStream in = connection.getInputStream()) {
			getBytes(in, baos);
		}
		System.out.println("Returned, let's see and return");
		// the answer goes to the browser with the session cookie of the receiver's log-in
		if (connection.getHeaderFields().get("Set-Cookie") != null)
			for (String cookie : connection.getHeaderFields().get("Set-Cookie"))
				response.addHeader("Set-Cookie", cookie);
		response.setContentType(connection.getContentType());

		// Return the newly created array
		return baos.toByteArray();
	}

	/**
	 * URL-encodes a form value; null stays null.
	 */
	private static String encode(String value) throws UnsupportedEncodingException {
		return value == null ? null : URLEncoder.encode(value, "UTF-8");
	}

	
	private void setupCertificate() {

		try {
			
			// Get the client configuration
			ClientXUAConfiguration client_configuration = ClientXUAConfiguration.getInstance();
			
			// Get the client module configuration
			WSTrustConfigurationContainer container = client_configuration.
					getConfigurationFor("SPIRIT_IDP");
			
			// Use our own certificates
			byte[] private_certificate = container.getKeystoreByte();
			String private_password = container.getKeystorePassword();
			byte[] trusted_certificate = container.getTruststoreByte();
			String trusted_password = container.getTruststorePassword();
			
			if(private_certificate == null) {
				l.debug("No private certificate given.");
				l.debug("Please check the client xua configuration in TransactionBroker.");
				l.debug("Login and reloading configuration will fail if https is used !");
				return;
			}
			if(private_password == null) {
				l.debug("No private password given.");
				l.debug("Please check the client xua configuration in TransactionBroker.");
				l.debug("Login and reloading configuration will fail if https is used !");
				return;
			}
			if(trusted_certificate == null) {
				l.debug("No trusted certificate given.");
				l.debug("Please check the client xua configuration in TransactionBroker.");
				l.debug("Login and reloading configuration will fail if https is used !");
				return;
			}
			if(trusted_password == null) {
				l.debug("No trusted password given.");
				l.debug("Please check the client xua configuration in TransactionBroker.");
				l.debug("Login and reloading configuration will fail if https is used !");
				return;
			}
			
			//Setup with private and trusted keys for client authentication
			HttpsSocketSetup socket = HttpsSocketSetup.getInstance();
			KeyManager[] km = socket.getPrivateKeyManager(private_certificate, private_password.toCharArray());
			TrustManager[] tm = socket.getTrustedKeyManager(trusted_certificate, trusted_password.toCharArray());

			l.debug("Setup TLS Socket");
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(km, tm, new SecureRandom());

			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

			String[] ciphers = sc.getSocketFactory().getDefaultCipherSuites();
			for (int i = 0; i < ciphers.length; i++) {
				l.debug("CipherSuites: " + ciphers[i]);
			}

			/* Called when the hostname in the certificate didn't match;
			 * logs a warning and rejects the connection.
			 */

			HostnameVerifier hv = new HostnameVerifier() {
				@Override
				public boolean verify(String urlHostName, SSLSession session) {
					if (!urlHostName.equals(session.getPeerHost())) {
						l.debug("Warning: URL host '" + urlHostName + "' is different to SSLSession host '" + session.getPeerHost()+ "'.");
					}
					return false;
				}
			};
			
			HttpsURLConnection.setDefaultHostnameVerifier(hv);
			
		} catch (Exception e) {
			e.printStackTrace();
			l.debug("Failed to setup certificates for https");
			l.debug("Login and reloading configuration will fail if https is used !");
		}
	}

	private byte[] getBytes(InputStream fis, ByteArrayOutputStream os)
			throws Exception {
		byte[] buffer = new byte[65536];
		int bytes = 0;
		while ((bytes = fis.read(buffer)) != -1)
			os.write(buffer, 0, bytes);
		return os.toByteArray();
	}
}
