/*
 * Signs a user in through the authentication plugin, then sends the browser on. A request with
 * non-empty uid, password, role and organisation logs in with those values and is redirected to
 * the portal page, carrying its other parameters. Any other request must carry a base64
 * SAMLRequest. If that AuthnRequest names a subject and the client certificate has a trusted
 * issuer and a matching UID, the user is logged in without a password, and the server posts the
 * user's identity assertion to the portal's SAML receiver and writes the reply back. Otherwise the
 * browser goes to the identity provider page, with the request's fields as URL parameters.
 */
package com.lanbelor.gwt.identityprovider.server;

import com.lanbelor.authentication.plugin.access.SpiritAuthenticationPluginAccess;
import com.lanbelor.authentication.plugin.request.NiUserRequest;
import com.lanbelor.authentication.plugin.request.SpiritSimpleLoginRequest;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ldap.connection.control.password.exception.AccountLockedException;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.utils.XSPAConstants;
import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.security.certificate.CertificateValidator;
import com.lanbelor.security.ssl.HttpsSocketSetup;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xua.configuration.client.ClientXUAConfiguration;
import com.lanbelor.xua.configuration.client.WSTrustConfigurationContainer;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtouser.SpiritUserClientDto;
import com.melvitro.log.base.Action;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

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

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AuthnRequest;
import org.opensaml.saml.saml2.core.Extensions;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LoginService extends HttpServlet 
{
	private static final long serialVersionUID = -8453583292451144452L;
		
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// GET is handled exactly like POST, so the same parameters may also come in the query
		// string.
		this.doPost(request, response);
	}
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String uid = request.getParameter("uid");
		String password = request.getParameter("password");
		String role = request.getParameter("role");
		String organization = request.getParameter("organisation");
		
		// All four values must be present and non-empty for a password login. If any is missing,
		// the request is treated as a SAML AuthnRequest, and login throws when there is no
		// SAMLRequest either.
		if(isValid(uid) && isValid(password) && isValid(role) && isValid(organization))
		{
			parameterLogin(request, response, uid, password, organization, role);
		}
		else
		{
			login(request, response);
		}
	}
	
	/**
	 * True only for a non-null, non-empty string; a value of only spaces still counts as valid.
	 */
	private boolean isValid(String value)
	{
		return value != null && value.length() != 0;
	}
	/**
	 * Performs the password login and answers 401 for a locked account and 500 for any other
	 * authentication failure. On success it redirects to the portal page; the returned user is not
	 * used here.
	 */
	private void parameterLogin (HttpServletRequest request, HttpServletResponse response, String uid, String password, String organization, String role) throws ServletException,IOException
	{
		try
		{
			parameterLogin(request, uid, password, organization, role);
		}
		catch (AccountLockedException e) 
		{
			e.printStackTrace();
			response.sendError(401,e.getMessage());
			return;
		}
		catch(EhrException e)
		{
			e.printStackTrace();
			response.sendError(500,e.getMessage());
			return;
		}
		// Every parameter other than the four login fields is carried over: the first gets '?' and
		// later ones '&'. For example, extra parameters docUUID=ab12 and lang=de give
		// ?docUUID=ab12&lang=de, in the order getParameterNames yields them. Values are
		// URL-encoded except docUUID, which is appended as given.
		String queryParameter = "";
		if(request != null)
		{
			Enumeration<?> e = request.getParameterNames();
			while ( e.hasMoreElements() ) 
			{
				String key = (String)e.nextElement();
				if(!key.equals("uid") && !key.equals("password") && !key.equals("role") && !key.equals("organisation"))
				{
					String value = request.getParameter(key);
					if(queryParameter.length() == 0)
					{
						if(key.equals("docUUID"))
						{
							queryParameter += "?"+key+"="+value;
						}
						else
						{
							queryParameter += "?"+key+"="+URLEncoder.encode(value, "UTF-8");
						}
					}
					else
					{
						if(key.equals("docUUID"))
						{
							queryParameter += "&"+key+"="+value;
						}
						else
						{
							queryParameter += "&"+key+"="+URLEncoder.encode(value, "UTF-8");
						}
					}
				}
			}
		}
		// the portal beside the identity provider: the location as given, which the browser resolves (the container's
		// sendRedirect refuses a path above its root)
		response.setStatus(HttpServletResponse.SC_FOUND);
		response.setHeader("Location", "/../EllaLin/EllaLin.html"+queryParameter);
	}
	/**
	 * Handles the SAML path: a certificate login when the AuthnRequest carries the subject
	 * attribute, otherwise a redirect to the identity provider page.
	 */
	private void login (HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException
	{
		String SAMLRequest = request.getParameter("SAMLRequest");
		if(SAMLRequest == null)
		{
			throw new ServletException("No SAMLRequest given as post parameter!");
		}
		String language = request.getParameter("language");
		String theme = request.getParameter("theme");
		String x509Role = request.getParameter("x509Role");
		String x509Organisation = request.getParameter("x509Organisation");
		
		try
		{
			// The SAMLRequest is base64 of the AuthnRequest XML. It is parsed to DOM, then
			// unmarshalled to the OpenSAML object so its extensions can be read.
			byte xml_data[] = Base64.decodeBase64(SAMLRequest);
			Document xml = new XmlReader().read(xml_data);
			String x509User = null;
			AuthnRequest req = (AuthnRequest)SAML2Utilities.fromElement(xml.getDocumentElement());
			Extensions ext = req.getExtensions();
			if(ext != null)
			{
				List<XMLObject> li = ext.getUnknownXMLObjects();
				int sizeLi = li.size();
				// Only the first Attribute named XSPAConstants.SUBJECT is acted on, because its
				// branch always returns. Its first value is cast to XSString, so a value of
				// another type fails the cast and ends as a ServletException.
				for (int i=0; i < sizeLi; i++)
				{
					XMLObject obj = li.get(i);
					if(obj instanceof Attribute)
					{
						Attribute att = (Attribute)obj;
						if(att.getName().equals(XSPAConstants.SUBJECT))
						{
							XSString subjString = (XSString)att.getAttributeValues().get(0);
							x509User = subjString.getValue();
							
							// The chain comes from the container's TLS client authentication. When
							// it is absent, a PEM certificate forwarded in the ssl_client_cert
							// header is used as a one-element chain; with neither, the response is
							// 401.
							X509Certificate[] certChain = (X509Certificate[]) request.getAttribute("jakarta.servlet.request.X509Certificate");
							if(certChain == null || certChain.length == 0)
							{
								String pemCertificate =  request.getHeader("ssl_client_cert");
								if (pemCertificate != null)
								{
									X509Certificate x509Certificate = CertificateReader.readX509(new ByteArrayInputStream(pemCertificate.getBytes()));
									if(x509Certificate != null)
									{
										certChain = new X509Certificate[]{x509Certificate};
									}
								}
								if(certChain == null || certChain.length == 0)
								{
									response.sendError(401,"No Certificate provided!");
									return;
								}
							}
							// Any exception from the issuer check is caught by the outer handler
							// and surfaces as a ServletException, not as a 401.
							validateX509(certChain);
							// the user is the one the certificate names (the UID of its subject)
							Vector<?> certificateUid = new X509Principal(certChain[0].getSubjectX500Principal().getEncoded()).getValues(X509Name.UID);
							// Only the first UID value of the subject is compared, by exact string
							// equality. A subject with no UID component gets 401.
							if(certificateUid.isEmpty() || !certificateUid.get(0).equals(x509User))
							{
								response.sendError(401,"Certificate not issued to the requested subject!");
								return;
							}
							SpiritUserClientDto user = null;
							try
							{
								// A locked account gives 401; any other plugin failure falls back
								// to the identity provider page.
								user = x509UserLogin(request, x509User, x509Organisation, x509Role);
							}
							catch (AccountLockedException e) 
							{
								e.printStackTrace();
								response.sendError(401,e.getMessage());
								return;
							}
							catch(EhrException e)
							{
								e.printStackTrace();
								redirectToIdentityProviderInterface(request, response, SAMLRequest, language, theme);
								return;
							}
							String baseURL = request.getRequestURL().substring(0, request.getRequestURL().indexOf(request.getContextPath()));
							
							// The server itself posts the user's base64 identity assertion to the
							// portal's SAML receiver. It relays that reply's body to the browser
							// as text, decoded with the response's character encoding.
							byte redirect_response[] = redirect(request, baseURL+"/EllaLin/EllaLin/SAMLReceiverPortalRedirect", user.getBase64IdentityAssertion());
							PrintWriter out = response.getWriter();
							out.println(new String(redirect_response, response.getCharacterEncoding()));
							out.close();
							return;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new ServletException(e);
		}
		// Reached when the AuthnRequest has no extensions or no subject attribute.
		redirectToIdentityProviderInterface(request, response, SAMLRequest, language, theme);
	}
	/**
	 * Hands the chain and the SPIRIT_IDP truststore of the client XUA configuration to
	 * CertificateValidator, and any exception it throws propagates. A missing truststore is an
	 * error, not a pass.
	 */
	private void validateX509(X509Certificate[] certChain) throws Exception
	{
		System.out.println(certChain[0]);
		ClientXUAConfiguration client_configuration = ClientXUAConfiguration.getInstance();
		WSTrustConfigurationContainer container = client_configuration.getConfigurationFor("SPIRIT_IDP");
		KeyStore trusted_certificate = container.getTruststore();
		if(trusted_certificate == null)
		{
			throw new Exception("Truststore is null, please check XUAClient SPIRIT_IDP configuration!");
		}
		CertificateValidator v = new CertificateValidator();
		v.setCertificates(certChain);
		v.validateIssuerOnly(trusted_certificate,certChain,true);
	}
	/**
	 * Logs in by name, role and organisation with no password, and is called only after the
	 * certificate checks in login. A plugin EhrException whose original type name contains
	 * AccountLockedException is rethrown as AccountLockedException so callers can answer 401;
	 * other EhrExceptions pass through unchanged.
	 */
	private SpiritUserClientDto x509UserLogin(HttpServletRequest request, String x509User, String x509Organisation, String x509Role) throws AccountLockedException, EhrException
	{
		NiUserRequest ni_request = new NiUserRequest();
		ni_request.setUsername(x509User);
		ni_request.setOrganisation(x509Organisation);
		ni_request.setRole(x509Role);
		SpiritUserResponse response;
		try
		{
			response = ((SpiritAuthenticationPluginAccess)getEhrSession(request).getPluginAccess("SpiritAuthenticationPlugin")).initUserWithNameRoleOrg(ni_request);
		}
		catch(EhrException e)
		{
			if(e.getOriExceptionType().toLowerCase().contains(AccountLockedException.class.getSimpleName().toLowerCase()))
			{
				throw new AccountLockedException(e.getMessage());
			}
			throw e;
		}
		return removeBinaryData(response.getUser());
	}
	/**
	 * Password login through the plugin's loginUserOrgRole, with the same locked-account
	 * translation as x509UserLogin.
	 */
	private SpiritUserClientDto parameterLogin(HttpServletRequest httpRequest, String uid, String password, String organization, String role) throws AccountLockedException, EhrException
	{
		SpiritSimpleLoginRequest request = new SpiritSimpleLoginRequest();
		request.setUser(uid);
		request.setPwd(password);
		request.setOrg(organization);
		request.setRole(role);
		SpiritUserResponse response;
		try
		{
			response = ((SpiritAuthenticationPluginAccess)getEhrSession(httpRequest).getPluginAccess("SpiritAuthenticationPlugin")).loginUserOrgRole(request);
		}
		catch(EhrException e)
		{
			if(e.getOriExceptionType().toLowerCase().contains(AccountLockedException.class.getSimpleName().toLowerCase()))
			{
				throw new AccountLockedException(e.getMessage());
			}
			throw e;
		}
		return removeBinaryData(response.getUser());
	}
	
	/**
	 * Redirects relative to this servlet's path. The URL carries receiver, id, provider and
	 * purpose from the AuthnRequest, then language and theme, then every other request parameter
	 * except SAMLRequest, the x509 fields, purposeOfUse and password. A theme of 'custom', in any
	 * case, selects IdentityProvider.html; any other or missing theme selects
	 * SpiritIdentityProvider.html.
	 */
	public void redirectToIdentityProviderInterface(HttpServletRequest request, HttpServletResponse response, String SAMLRequest, String language, String theme) throws ServletException, IOException
	{
		String queryParameter = "";
		if(request != null)
		{
			Enumeration<?> e = request.getParameterNames();
			while ( e.hasMoreElements() ) 
			{
				String key = (String)e.nextElement();
				if(key.equals("SAMLRequest") || key.equals("x509User") || key.equals("x509Role") || key.equals("x509Organisation") || key.equals("purposeOfUse") || key.equals("password"))
				{
					continue;
				}
				String value = request.getParameter(key);
				// Each kept parameter is led by '&' because createURLParameter appends this string
				// after its own list, which opens with '?'.
				queryParameter += "&"+key+"="+URLEncoder.encode(value, "UTF-8");
			}
		}
		
		queryParameter = createURLParameter(SAMLRequest, language, theme, queryParameter);
		if(theme != null  && theme.equalsIgnoreCase("custom"))
		{
			response.sendRedirect("IdentityProvider.html"+queryParameter);
		}
		else
		{
			response.sendRedirect("SpiritIdentityProvider.html"+queryParameter);
		}
	}
	/**
	 * Builds the query from parseSAMLRequest's array in its fixed order: 0 receiver, 1 id, 2
	 * provider, 3 purpose. String.valueOf turns a null language or theme into the text 'null'. An
	 * empty SAMLRequest yields an empty array, so the index-0 access throws and becomes a
	 * ServletException.
	 */
	private String createURLParameter(String SAMLRequest, String language, String theme, String queryParameter) throws ServletException
	{
		try
		{
			String IDP_request[] = parseSAMLRequest(SAMLRequest);
			String urlParameter = "?";
			urlParameter = urlParameter +"receiver="+URLEncoder.encode(String.valueOf(IDP_request[0]), "UTF-8");
			urlParameter = urlParameter +"&id="+URLEncoder.encode(String.valueOf(IDP_request[1]), "UTF-8");
			urlParameter = urlParameter +"&provider="+URLEncoder.encode(String.valueOf(IDP_request[2]), "UTF-8");
			urlParameter = urlParameter +"&purpose="+URLEncoder.encode(String.valueOf(IDP_request[3]), "UTF-8");
			urlParameter = urlParameter +"&language="+URLEncoder.encode(String.valueOf(language), "UTF-8");
			urlParameter = urlParameter +"&theme="+URLEncoder.encode(String.valueOf(theme), "UTF-8");
			urlParameter = urlParameter + queryParameter;
			return urlParameter;
		}
		catch(Exception e)
		{
			throw new ServletException("Error creatin URLParameter",e);
		}
	}
	/**
	 * Reads AssertionConsumerServiceURL, ID and ProviderName from the root element's attributes.
	 * The purpose of use comes from the last matching extension attribute and defaults to empty.
	 * DOM getAttribute returns an empty string for an absent attribute, so a missing ACS URL or ID
	 * is reported as empty; ProviderName may be empty without error.
	 */
	private String[] parseSAMLRequest(String SAMLRequest) throws Exception 
	{
		if(SAMLRequest != null && SAMLRequest.length() != 0)
		{
			byte xml_data[] = Base64.decodeBase64(SAMLRequest);
			Document xml = new XmlReader().read(xml_data);
			Element root = xml.getDocumentElement();
			String AssertionConsumerServiceURL = root.getAttribute("AssertionConsumerServiceURL");
			String ID = root.getAttribute("ID");
			String ProviderName = root.getAttribute("ProviderName");
			
			
			String purposeOfUse = "";
			AuthnRequest req = (AuthnRequest)SAML2Utilities.fromElement(xml.getDocumentElement());
			Extensions ext = req.getExtensions();
			if(ext != null)
			{
				List<XMLObject> li = ext.getUnknownXMLObjects();
				int sizeLi = li.size();
				for (int i=0; i < sizeLi; i++)
				{
					XMLObject obj = li.get(i);
					if(obj instanceof Attribute)
					{
						Attribute att = (Attribute)obj;
						if(att.getName().equals("urn:oasis:names:tc:xspa:1.0:subject:purposeofuse"))
						{
							XSString pouString = (XSString)att.getAttributeValues().get(0);
							purposeOfUse = pouString.getValue();
						}
					}
				}
			}
			if(AssertionConsumerServiceURL == null)
			{
				throw new Exception(root.getNodeName()+" attribute AssertionConsumerServiceURL is null!");
			}
			else if(AssertionConsumerServiceURL.length() == 0)
			{
				throw new Exception(root.getNodeName()+" attribute AssertionConsumerServiceURL is empty!");
			}
			else if(ID == null)
			{
				throw new Exception(root.getNodeName()+" attribute ID is null!");
			}
			else if(ID.length() == 0)
			{
				throw new Exception(root.getNodeName()+" attribute ID is empty!");
			}
			else
			{
				return new String[]{AssertionConsumerServiceURL, ID, ProviderName, purposeOfUse};
			}
		}
		else
		{
			return new String[0];
		}
	}
	
	/**
	 * Finds the EHR session keyed by the HTTP session id, or creates one on first use inside a
	 * Login transaction that is stopped afterwards. Both login paths and SAMLCreatorServiceImpl
	 * therefore find the same EHR session for a browser session.
	 */
	private EhrSessionBase getEhrSession(HttpServletRequest request) throws EhrException
	{
		EhrSessionBase ehr_session = EhrApplication.getInstance().getEhrSession(request.getSession().getId());
		if(ehr_session == null)
		{
			Transaction t= new Transaction(new Action("Login"), "LoginService create ehr session", EhrApplication.getApplicationName());
			ehr_session = EhrApplication.getInstance().createEhrMultiServletSession(request.getSession(), t);
			t.stop();
		}
		return ehr_session;
	}
	/**
	 * Clears the photo, certificates and audio on the given user object in place and returns that
	 * same object.
	 */
	private SpiritUserClientDto removeBinaryData(SpiritUserClientDto user)
	{
		user.setJpegPhoto(null);
		user.setUserCertificate(null);
		user.setUserPKCS12Certificate(null);
		user.setUserSMIMECertificate(null);
		user.setAudio(null);
		return user;
	}
	
	/**
	 * Posts a form body to the consumer URL and returns the raw response bytes. The body is
	 * SAMLResponse with the URL-encoded assertion, followed by the browser's other parameters,
	 * with the same exclusions as redirectToIdentityProviderInterface. For an https URL, the
	 * process-wide TLS defaults are set up first.
	 */
	private byte[] redirect(HttpServletRequest request, String consumerServiceUrl, String saml_response) throws Exception
	{
		URL	url = new URL(consumerServiceUrl);
		String encoded_saml = URLEncoder.encode(saml_response, "UTF-8");
		if(consumerServiceUrl.startsWith("https"))
		{
			System.out.println(consumerServiceUrl+" is https try to setup certificates for tls communication");
			System.out.println("Certificates are used from XUA Client");
			setupCertificate();
		}
		URLConnection connection = url.openConnection();
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setAllowUserInteraction(false);
		String val = "SAMLResponse="+encoded_saml;
		Enumeration<?> e = request.getParameterNames();
		while ( e.hasMoreElements() ) 
		{
			String key = (String)e.nextElement();
			if(	key.equals("SAMLRequest") ||
				key.equals("x509User") || key.equals("x509Role") || key.equals("x509Organisation")  ||
				key.equals("purposeOfUse") || key.equals("password"))
			{
				continue;
			}
			String value = request.getParameter(key);
			val = val+"&"+key+"="+URLEncoder.encode(value, "UTF-8");
		}
		// Closing the output stream ends the request body. getInputStream then waits for the reply
		// and throws for an HTTP error status.
		try (OutputStream poster = connection.getOutputStream())
		{
			poster.write(val.getBytes());
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream())
		{
			getBytes(in, baos);
		}
		return baos.toByteArray();
	}
	
	/**
	 * Installs an SSLContext built from the SPIRIT_IDP keystore and truststore as the JVM-wide
	 * default for every later HttpsURLConnection. A missing keystore, truststore or password only
	 * prints a notice and returns, leaving earlier defaults in place. Every exception is caught
	 * and printed, so https problems show up at the later connection.
	 */
	private void setupCertificate()
	{
		try
		{
			ClientXUAConfiguration client_configuration = ClientXUAConfiguration.getInstance();
			WSTrustConfigurationContainer container = client_configuration.getConfigurationFor("SPIRIT_IDP");
					
			byte[]	private_certificate			= container.getKeystoreByte();
			String	private_password			= container.getKeystorePassword();
			byte[]	trusted_certificate			= container.getTruststoreByte();
			String	trusted_password			= container.getTruststorePassword();
			
			if(private_certificate == null)
			{
				System.out.println("No private certificate given.");
				System.out.println("Please check the client xua configuration in TransactionBroker.");
				System.out.println("Login and reloading configuration will fail if https is used !");
				return;
			}
			else if(private_password == null)
			{
				System.out.println("No private password given.");
				System.out.println("Please check the client xua configuration in TransactionBroker.");
				System.out.println("Login and reloading configuration will fail if https is used !");
				return;
			}
			else if(trusted_certificate == null)
			{
				System.out.println("No trusted certificate given.");
				System.out.println("Please check the client xua configuration in TransactionBroker.");
				System.out.println("Login and reloading configuration will fail if https is used !");
				return;
			}
			else if(trusted_password == null)
			{
				System.out.println("No trusted password given.");
				System.out.println("Please check the client xua configuration in TransactionBroker.");
				System.out.println("Login and reloading configuration will fail if https is used !");
				return;
			}
			HttpsSocketSetup socket = HttpsSocketSetup.getInstance();
				
			KeyManager	km[] = socket.getPrivateKeyManager(private_certificate,private_password.toCharArray());
			TrustManager tm[] = socket.getTrustedKeyManager(trusted_certificate,trusted_password.toCharArray());
			
			System.out.println("Setup TLS Socket");
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(km, tm, new SecureRandom());
	
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			String[] ciphers = sc.getSocketFactory().getDefaultCipherSuites();
			for (int i = 0; i < ciphers.length; i++)
			{
				System.out.println("CipherSuites: "+ciphers[i]);
			}
			// host name mismatches are logged and the connection is refused
			HostnameVerifier hv = new HostnameVerifier()
					{
						@Override
						public boolean verify(String urlHostName, SSLSession session) 
						{
							if (!urlHostName.equals(session.getPeerHost()))
							{
								System.out.println("Warning: URL host '"+ urlHostName + "' is different to SSLSession host '"+ session.getPeerHost()+ "'.");
							}
							return false;
						}
					};
			HttpsURLConnection.setDefaultHostnameVerifier(hv);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("Failed to setup certificates for https");
			System.out.println("Login and reloading configuration will fail if https is used !");
		}
	}
	
	/**
	 * Copies the stream into os in 64 KiB chunks until end of stream. The returned array is not
	 * used by redirect, which reads os itself.
	 */
	private byte[] getBytes(InputStream fis, ByteArrayOutputStream os) throws Exception
	{
		byte[] buffer = new byte[65536];
		int	bytes = 0;
		while ((bytes = fis.read(buffer)) != -1) 
		{
			os.write(buffer, 0, bytes);
		}
		return os.toByteArray();
	}
}
