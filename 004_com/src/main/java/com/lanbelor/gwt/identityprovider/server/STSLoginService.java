/*
 * Runs a servlet login flow for a SAML identity provider: a request without user and password gets
 * an HTML login page, and a request with both gets a SAML assertion, which is placed in a new SAML
 * Response, serialized and used to sign the user into the session. The same Response bytes are
 * then Base64-encoded and POSTed to a receiver URL on the same host, and that server's reply is
 * returned to the browser. The helpers for SAMLRequest parsing and the identity-provider redirect
 * build a query string from a Base64 AuthnRequest. TLS client certificates are set up only when
 * the target URL uses https.
 */
package com.lanbelor.gwt.identityprovider.server;

import com.lanbelor.authentication.AuthenticationUtilsClient;
import com.lanbelor.authentication.plugin.access.SpiritAuthenticationPluginAccess;
import com.lanbelor.authentication.plugin.request.NiAssertionRequest;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.security.ssl.HttpsSocketSetup;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xua.configuration.client.ClientXUAConfiguration;
import com.lanbelor.xua.configuration.client.WSTrustConfigurationContainer;
import com.lanbelor.xua.configuration.server.ServerXUAConfiguration;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.log.base.Action;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.XMLObjectBuilderFactory;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AuthnRequest;
import org.opensaml.saml.saml2.core.Extensions;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.saml.saml2.core.Status;
import org.opensaml.saml.saml2.core.StatusCode;
import org.opensaml.saml.saml2.core.impl.IssuerBuilder;
import org.opensaml.saml.saml2.core.impl.ResponseBuilder;
import org.opensaml.saml.saml2.core.impl.StatusBuilder;
import org.opensaml.saml.saml2.core.impl.StatusCodeBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class STSLoginService extends HttpServlet {

	private static final long serialVersionUID = -8453583292451144452L;

	private static final Logger logger = Logger.getLogger(STSLoginService.class);
	
	/**
	 * GET and POST are handled the same way, so the credentials and SAML data may arrive either as
	 * query parameters or as form fields.
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
	
		String user = request.getParameter("user");
		
		String password = request.getParameter("password");

		logger.debug("I'm in doPost of STSLoginService");
		
		ClientXUAConfiguration cont = ClientXUAConfiguration.getInstance();

		try {
		
			WSTrustConfigurationContainer conf = cont.getConfigurationFor("SPIRIT_IDP");
			
			// The login page is shown only when both parameters are absent; if only one is
			// present, the code goes on and tries to obtain an assertion with a null value.
			if (user == null && password == null){
				logger.debug("No user and pass. Showing the page");
				
				// The page template gets the STS URL from the client XUA configuration in place of
				// its $SERVER_URL placeholder.
				String page = getPage(conf.getSts_url());
				
				PrintWriter writer = response.getWriter();
				
				writer.write(page);
				return;
			}

			logger.debug("Found user and pass, going to obtain a token. Log will be on transaction broker for STSLoginService");
			ArchiveLogMessage log = new ArchiveLogMessage(new Action("Doing a remote request"), "STSLoginService",
					"STSLoginService");


			AuthenticationUtilsClient auc = new AuthenticationUtilsClient(log, "SPIRIT_IDP");

			// The assertion is requested with the submitted user name and password, using the
			// configuration loaded above for the same provider key.
			Assertion assertion = auc.obtainXUAAssertion(user, 
					password, false);


			// The assertion is marshalled to a DOM element and unmarshalled again before it is
			// added to the new Response.
			Element assertionAsEl = SAML2Utilities.toElement(assertion);

			Response resp = createResponse();

			resp.getAssertions().add((Assertion) SAML2Utilities.fromElement(assertionAsEl));

			Element responseAsEl = SAML2Utilities.toElement(resp);

			NiAssertionRequest niar = new NiAssertionRequest();
			
			// The whole owner document of the Response element is serialized, so these bytes are
			// the same payload that is handed to the session plugin and posted to the receiver.
			byte [] assertionBytes = doc2bytes(responseAsEl.getOwnerDocument());
			
			logger.debug("Created response of " + assertionBytes.length + " bytes");
			
			niar.setAssertion(assertionBytes);
			
			logger.debug("Authenticating the base");
			
			((SpiritAuthenticationPluginAccess) getEhrSession(request).getPluginAccess("SpiritAuthenticationPlugin")).initUserWithXUAAssertion(niar);
			
			String baseURL = request.getRequestURL().substring(0, request.getRequestURL().indexOf(request.getContextPath()));
			
			// The receiver gets the Base64 of the Response bytes; redirect URL-encodes that value
			// again before it posts it.
			byte [] redirect_response = redirect(request, baseURL + "/EllaLin/EllaLin/SAMLReceiverPortalRedirect", new String(Base64.encodeBase64(assertionBytes)));
			
			logger.debug("Redirecting to: " + new String(redirect_response));

			PrintWriter out = response.getWriter();
			
			// The reply bytes are decoded with the response's character encoding, while the debug
			// line above decodes them with the platform default.
			out.println(new String(redirect_response, response.getCharacterEncoding()));
			
			out.close();

		}
		catch(Exception e){
			// Any failure, including a failed assertion request or a failed POST to the receiver,
			// is rethrown wrapped in a ServletException.
			throw new ServletException(e);
		}

	}
	
	/**
	 * The EHR session is looked up by the HTTP session id, and a new one is created from the HTTP
	 * session only when the lookup returns null.
	 */
	private EhrSessionBase getEhrSession(HttpServletRequest request) throws EhrException {
		EhrSessionBase ehr_session = EhrApplication.getInstance().getEhrSession(request.getSession().getId());
		if (ehr_session == null) {
			Transaction t = new Transaction(new Action("STSLogin"), "STSLoginService create ehr session", EhrApplication.getApplicationName());
			ehr_session = EhrApplication.getInstance().createEhrMultiServletSession(request.getSession(), t);
			// The transaction opened for creating the session is stopped once creation returns; if
			// creation throws, the stop is not reached.
			t.stop();
		}
		return ehr_session;
	}
	
	/**
	 * Builds a SAML Response with no assertions yet: a random UUID as ID, the current time as
	 * issue instant, the issuer URI from the server XUA configuration and a status code of
	 * "#Success".
	 */
	public Response createResponse(){

		logger.debug("Obtaining the builder factory");
		// The builder factory comes from the global OpenSAML registry, so OpenSAML must already be
		// initialized or the builder lookups below return nothing to cast.
		XMLObjectBuilderFactory builderFactory = XMLObjectProviderRegistrySupport.getBuilderFactory();


		logger.debug("Creating the SAML response");
		ResponseBuilder rb = (ResponseBuilder)builderFactory.getBuilder(Response.DEFAULT_ELEMENT_NAME);
		Response response = rb.buildObject();

		String userUUID = UUID.randomUUID().toString();
		response.setID(userUUID);

		DateTime dt = new DateTime();
		response.setIssueInstant(dt);

		logger.debug("Creating the issuer");
		IssuerBuilder ib = (IssuerBuilder)builderFactory.getBuilder(Issuer.DEFAULT_ELEMENT_NAME);
		Issuer issuer = ib.buildObject();

		issuer.setValue(ServerXUAConfiguration.getInstance().getIssue_uri());

		response.setIssuer(issuer);

		logger.debug("Creating the status");
		StatusBuilder sb = (StatusBuilder)builderFactory.getBuilder(Status.DEFAULT_ELEMENT_NAME);
		Status s = sb.buildObject();

		StatusCodeBuilder scb = (StatusCodeBuilder)builderFactory.getBuilder(StatusCode.DEFAULT_ELEMENT_NAME);
		StatusCode sc = scb.buildObject();

		sc.setValue("#Success");

		s.setStatusCode(sc);

		response.setStatus(s);

		return response;

	} 

	/**
	 * Serializes a DOM node to bytes with a default identity Transformer; on a transformer error
	 * it prints the stack trace and returns null.
	 */
	public static byte[] doc2bytes(Node node) {
		try {
			Source source = new DOMSource( node );
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Result result = new StreamResult( out );
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			transformer.transform( source, result );
			return out.toByteArray();
		}
		catch (TransformerConfigurationException e) {
			e.printStackTrace();
		}
		catch (TransformerException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads the login page template from a path relative to the working directory and swaps in the
	 * given URL.
	 */
	private String getPage(String url) throws Exception {

		// read the login page template and insert the server url
		File f = new File("spiritCfg/STSLogin/index.html");
		FileInputStream fis = new FileInputStream(f);
		FileChannel channel = fis.getChannel();

		// The buffer is sized to the file length, and a single channel read fills it; the size is
		// cast to int, which limits the file to about 2 GB.
		ByteBuffer bb = ByteBuffer.allocate((int) f.length());
		logger.debug("Writing to the channel");
		channel.read(bb);

		fis.close();

		// The flip sets the limit to the bytes actually read, so the copy loop takes only those
		// bytes.
		bb.flip();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while(bb.hasRemaining()){
			baos.write(bb.get());
		}
		// The bytes are decoded with the platform default charset.
		String file = new String(baos.toByteArray());
		// Every occurrence of the literal $SERVER_URL is replaced, not just the first.
		String file1 = file.replace("$SERVER_URL", url);

		return file1;
	}
	

	/**
	 * Redirects the browser to one of two identity-provider pages and carries over the parsed
	 * SAMLRequest fields, the language and theme, and the other request parameters.
	 */
	public void redirectToIdentityProviderInterface(HttpServletRequest request, HttpServletResponse response, String SAMLRequest, String language, String theme) throws ServletException, IOException{
		//encode all query parameter
		String queryParameter = "";
		if(request!=null){
			@SuppressWarnings("rawtypes")
			Enumeration e = request.getParameterNames();
			while(e.hasMoreElements()){
				String key = (String)e.nextElement();
				// These five parameters are not forwarded; the SAML fields are passed instead as
				// receiver, id, provider and purpose.
				if(key.equals("SAMLRequest") || key.equals("x509User") || key.equals("x509Role") ||  key.equals("x509Organisation") || key.equals("purposeOfUse")){
					//skip this parameter if exist
				} else {
					String value = request.getParameter(key);
					// Each forwarded value is URL-encoded as UTF-8, but the key is appended as it
					// is.
					queryParameter+= "&"+key+"="+URLEncoder.encode(value, "UTF-8");
				}
			}
		}
		
		// createURLParameter places the "?" and the SAML fields before the forwarded parameters,
		// so the string built above, which begins with "&", stays valid.
		queryParameter = createURLParameter(SAMLRequest, language, theme, queryParameter);
		
		// A theme of "custom" in any letter case selects IdentityProvider.html; every other value,
		// including null, selects SpiritIdentityProvider.html.
		if(theme!=null && theme.equalsIgnoreCase("custom"))
			response.sendRedirect("IdentityProvider.html"+queryParameter);
		else 
			response.sendRedirect("SpiritIdentityProvider.html"+queryParameter);
	}

	/**
	 * Assembles "?receiver=..&id=..&provider=..&purpose=..&language=..&theme=.." and then the
	 * forwarded parameters; the SAML fields, language and theme are not URL-encoded.
	 */
	private String createURLParameter(String SAMLRequest, String language, String theme, String queryParameter) throws ServletException{
		try{
			String [] idpParameter = parseSAMLRequest(SAMLRequest);
			String urlParameter = "?";

			urlParameter+="receiver="+idpParameter[0];
			urlParameter+="&id="+idpParameter[1];
			urlParameter+="&provider="+idpParameter[2];
			urlParameter+="&purpose="+idpParameter[3];
			urlParameter+="&language="+language;
			urlParameter+="&theme="+theme;
			urlParameter+=queryParameter;
			return urlParameter;
		} catch(Exception e){
			new ServletException("Error creatin URLParameter", e);
		}
		// The empty string is returned when parsing or indexing throws.
		return "";

	}
	
	
	/**
	 * Decodes a Base64 AuthnRequest and returns {AssertionConsumerServiceURL, ID, ProviderName,
	 * purposeOfUse} in that order.
	 */
	private String[] parseSAMLRequest(String SAMLRequest) throws Exception{
		// A null or empty SAMLRequest yields an empty array instead of an exception.
		if(SAMLRequest == null || SAMLRequest.length() == 0)return new String[0];

		byte[] xml_data = Base64.decodeBase64(SAMLRequest);
		Document xml = new XmlReader().read(xml_data);
		Element root = xml.getDocumentElement();
		String AssertionConsumerServiceURL = root.getAttribute("AssertionConsumerServiceURL");
		String ID = root.getAttribute("ID");
		String ProviderName = root.getAttribute("ProviderName");
		String purposeOfUse = "";
		
		// The same root element is unmarshalled as an AuthnRequest so that its Extensions can be
		// read; the cast fails if the root is another SAML type.
		AuthnRequest req = (AuthnRequest) SAML2Utilities.fromElement(xml.getDocumentElement());
		Extensions ext = req.getExtensions();
		if(ext!=null){
			List<XMLObject> li = ext.getUnknownXMLObjects();
			int sizeLi = li.size();
			for(int i=0;i<sizeLi;i++){
				XMLObject obj = li.get(i);
				if(obj instanceof Attribute){
					Attribute att = (Attribute)obj;
					// The purpose of use is taken from an extension Attribute with this XSPA name;
					// only its first value is read, and it must be an XSString; if several such
					// attributes appear, the last one wins.
					if(att.getName().equals("urn:oasis:names:tc:xspa:1.0:subject:purposeofuse")){
						XSString pouString = (XSString)att.getAttributeValues().get(0);
						purposeOfUse = pouString.getValue();
					}
				}
			}
		}
		
		// The receiver URL and ID must both be present and non-empty; ProviderName and
		// purposeOfUse have no such check.
		if(AssertionConsumerServiceURL == null) throw new Exception(root.getNodeName() + " attribute AssertionConsumerServiceURL is null!");
		if(AssertionConsumerServiceURL != null && AssertionConsumerServiceURL.length() == 0) throw new Exception(root.getNodeName() + " attribute AssertionConsumerServiceURL is empty!");
		if(ID == null) throw new Exception(root.getNodeName() + " attribute ID is null!");
		if(ID != null && ID.length() == 0) throw new Exception(root.getNodeName() + " attribute ID is empty!");

		return new String[]{AssertionConsumerServiceURL,ID, ProviderName, purposeOfUse};
	}
	

	/**
	 * POSTs the SAMLResponse and the other request parameters as a form body to the given URL and
	 * returns the raw reply body.
	 */
	private byte[] redirect(HttpServletRequest request, String consumerServiceUrl, String saml_response) throws Exception {

		URL url = new URL(consumerServiceUrl);
		String encoded_saml = URLEncoder.encode(saml_response, "UTF-8");
		
		
		// Certificates are set up before the connection is opened because setupCertificate changes
		// the default socket factory that new https connections use.
		if(consumerServiceUrl.startsWith("https")){
			logger.debug(consumerServiceUrl+" is https try to setup certificates for tls communication");
			logger.debug("Certificates are used from XUA Client");
			setupCertificate();
		}
		URLConnection connection = url.openConnection();
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setAllowUserInteraction(false);
		OutputStream poster = connection.getOutputStream();

		// The body is built by hand in application/x-www-form-urlencoded form, with the
		// SAMLResponse value URL-encoded once more.
		String val = "SAMLResponse="+encoded_saml;
		@SuppressWarnings("rawtypes")
		Enumeration e = request.getParameterNames();
		while(e.hasMoreElements()){
			String key = (String)e.nextElement();
			// The password is left out together with the SAML and x509 fields, so the receiver
			// gets the remaining parameters, such as user.
			if(key.equals("SAMLRequest") || key.equals("x509User") || key.equals("x509Role") || key.equals("x509Organisation") || key.equals("purposeOfUse") || key.equals("password")){
				//skip this parameter if exist
			} else {
				String value = request.getParameter(key);
				val+="&"+key+"="+URLEncoder.encode(value, "UTF-8");
			}
		}
		// getBytes without a charset uses the platform default, and the values are already
		// percent-encoded.
		poster.write(val.getBytes());
		poster.close();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Reading the input stream sends the request and waits for the reply; an HTTP error status
		// makes getInputStream throw, and the exception reaches doPost.
		try (InputStream in = connection.getInputStream()) {
			getBytes(in, baos);
		}
		return baos.toByteArray();
	}
	
	/**
	 * Builds a TLS context from the keystore and truststore in the client XUA configuration and
	 * installs it as the JVM-wide default for HttpsURLConnection.
	 */
	private void setupCertificate(){

		try{
			ClientXUAConfiguration client_configuration = ClientXUAConfiguration.getInstance();
			WSTrustConfigurationContainer container = client_configuration.getConfigurationFor("SPIRIT_IDP");
			
			byte [] private_certificate = container.getKeystoreByte();
			String private_password = container.getKeystorePassword();
			byte [] trusted_certificate = container.getTruststoreByte();
			String trusted_password = container.getTruststorePassword();
	
			
			
			// If any of the four values is missing, the method logs and returns without changing
			// the default socket factory, so https calls keep their previous TLS setup.
			if(private_certificate==null){
				logger.debug("No private certificate given.");
				logger.debug("Please check the client xua configuration in TransactionBroker.");
				logger.debug("Login and reloading configuration will fail if https is used !");
				return;
			} 
			if(private_password==null){
				logger.debug("No private password given.");
				logger.debug("Please check the client xua configuration in TransactionBroker.");
				logger.debug("Login and reloading configuration will fail if https is used !");
				return;
			}
			if(trusted_certificate==null){
				logger.debug("No trusted certificate given.");
				logger.debug("Please check the client xua configuration in TransactionBroker.");
				logger.debug("Login and reloading configuration will fail if https is used !");
				return;
			}
			if(trusted_password==null){
				logger.debug("No trusted password given.");
				logger.debug("Please check the client xua configuration in TransactionBroker.");
				logger.debug("Login and reloading configuration will fail if https is used !");
				return;
			}
			
	
			HttpsSocketSetup socket = HttpsSocketSetup.getInstance();
	
			KeyManager [] km = socket.getPrivateKeyManager(private_certificate, private_password.toCharArray());
			TrustManager [] tm = socket.getTrustedKeyManager(trusted_certificate, trusted_password.toCharArray());
	
			logger.debug("Setup TLS Socket");
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(km, tm, new SecureRandom());
			// This setting is static and affects every HttpsURLConnection opened in the JVM
			// afterwards, not only this servlet's.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	
			String[] ciphers = sc.getSocketFactory().getDefaultCipherSuites();
			for( int i=0; i<ciphers.length; i++ ){
				logger.debug("CipherSuites: "+ciphers[i]);
			}
		} catch(Exception e){
			e.printStackTrace();
			logger.debug("Failed to setup certificates for https");
			logger.debug("Login and reloading configuration will fail if https is used !");
		}
	}
	
	
	/**
	 * Copies the stream into os in chunks of up to 64 KiB until end of stream, then returns
	 * everything os holds, including any bytes it held before the call.
	 */
	private byte[] getBytes(InputStream fis, ByteArrayOutputStream os) throws Exception {
		byte[] buffer = new byte[65536];
		int bytes = 0;
		while ((bytes = fis.read(buffer)) != -1)
			os.write(buffer, 0, bytes);
		return os.toByteArray();
	}

}
