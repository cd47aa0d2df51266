/*
 * Cancels a WS-Trust security token at a remote service, then redirects the browser to the
 * application page. doPost takes the cancel URL and a Base64 SAML assertion from request
 * parameters, each with a fallback name, and passes them to cancelWSTrust. That method finds the
 * single SAML 2.0 Assertion and builds a wst:RequestSecurityToken of type Cancel that references
 * the assertion's ID. It then wraps the request in a SOAP 1.2 message and sends it to the URL
 * returned by getSecureUrl. The subclass supplies the token type through getTokenType.
 */
package com.lanbelor.gwt.ehr.portal.server;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.core.filter.SusiCOBFilter;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.susi.soap.connection.URLConnectionSetup;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xml.reader.XmlReader;

import java.io.IOException;
import java.net.URL;
import java.util.Base64;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class WsTrustCancel extends HttpServlet {

	private static final long serialVersionUID = 6649857193421232005L;

	/**
	 * Subclass hook supplying the text of the wst:TokenType element in the cancel request.
	 */
	public abstract String getTokenType();

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		// elgaCancelUrl takes precedence; cancelUrl is read only when elgaCancelUrl is absent.
		String wsTrustCancelUrl = request.getParameter("elgaCancelUrl");
		
		if (wsTrustCancelUrl == null)
			wsTrustCancelUrl = request.getParameter("cancelUrl");
		
		if(wsTrustCancelUrl == null) {
			
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					"No WSTrust cancel URL available!");
			return;
		}
		
		// Likewise, assertion wins over SAML when both parameters are present.
		String base64Assertion = request.getParameter("assertion");
		
		if (base64Assertion == null)
			base64Assertion = request.getParameter("SAML");
		
		if(base64Assertion == null) {
			
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					"No Assertion available!");
			return;
		}
		
		try {
			
			// The SOAP response is not inspected; the redirect below follows whenever
			// cancelWSTrust returns without throwing.
			cancelWSTrust(wsTrustCancelUrl, base64Assertion);
			
    		} catch (Exception e) {
    			
    			e.printStackTrace();
    			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,e.getMessage());
    			return;
    		}
		
		// Reached only after a successful cancel, because every error path above has already sent
		// a 500 and returned.
		response.sendRedirect("EllaLin.html");
	}

	@SuppressWarnings("restriction")
	private SOAPMessage cancelWSTrust(String serviceURL, String base64SAMLResponse)
				throws Exception	{
  		
  		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
  		// wrapped input also decodes.
  		byte[] bytes = Base64.getMimeDecoder().decode(base64SAMLResponse);
  		Document samlResponse = new XmlReader().read(bytes);		
  		// The search uses the SAML 2.0 assertion namespace and covers the whole document, so the
  		// decoded XML may be a bare Assertion or a response that wraps one.
  		NodeList nl = samlResponse.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion",
  															"Assertion");
  		
  		if(nl == null || nl.getLength() == 0)
  			throw new Exception("No Assertion found!");
  		
  		int length = nl.getLength();
	     
  		// Exactly one assertion is accepted, because its ID becomes the single cancel target.
  		if(length != 1)
  			throw new Exception("More than one Assertion found!");
  		
  		Element assertion = (Element)nl.item(0);		
  		String assertionID = assertion.getAttribute("ID");				
  		
  		DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
  		documentFactory.setNamespaceAware(true); 		
  		
  		Document RequestSecurityToken =
  				documentFactory.newDocumentBuilder().getDOMImplementation()
  								.createDocument(
  										"http://docs.oasis-open.org/ws-sx/ws-trust/200512",
  										"wst:RequestSecurityToken",
  										null
  								);
  		
  		Element root = RequestSecurityToken.getDocumentElement();
  		Element TokenType = RequestSecurityToken.createElementNS(
  										"http://docs.oasis-open.org/ws-sx/ws-trust/200512",
  										"wst:TokenType");
  		
  		TokenType.setTextContent(getTokenType());
  		
  		Element RequestType = RequestSecurityToken.createElementNS(
  										"http://docs.oasis-open.org/ws-sx/ws-trust/200512",
  										"wst:RequestType");
  		
  		RequestType.setTextContent("http://docs.oasis-open.org/ws-sx/ws-trust/200512/Cancel");
  		
  		Element CancelTarget = RequestSecurityToken.createElementNS(
  													"http://docs.oasis-open.org/ws-sx/ws-trust/200512",
  													"wst:CancelTarget");
  		
  		Element SecurityTokenReference = RequestSecurityToken.createElementNS(
  											"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd",
  											"wss:SecurityTokenReference");
  		
  		Element Reference = RequestSecurityToken.createElementNS(
  											"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd",
  											"wss:Reference");
  		
  		// The reference URI is the assertion's ID attribute as read, or an empty string if the
  		// attribute is absent.
  		Reference.setAttribute("URI", assertionID);
  		
  		// The resulting body is a RequestSecurityToken holding TokenType, RequestType and
  		// CancelTarget; CancelTarget wraps SecurityTokenReference, which wraps Reference.
  		root.appendChild(TokenType);
  		root.appendChild(RequestType);
  		root.appendChild(CancelTarget);
  		CancelTarget.appendChild(SecurityTokenReference);
  		SecurityTokenReference.appendChild(Reference);
  		
  		// The decoded assertion element is handed to the endpoint together with the URL and the
  		// SOAP 1.2 protocol name.
  		SoapSecurityEndpoint endpoint =	new SoapSecurityEndpoint(
  					serviceURL,	"SOAP 1.2 Protocol", new Element[]{assertion});
  		
  		// The second argument is the WS-Trust cancel action URI.
  		SoapParameter soapParameter =
  			new SoapParameter(endpoint,
  					"http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Cancel");
  		
  		SoapMessageCreator soapCreator = new SoapMessageCreator();
  		
  		SOAPMessage elgaIssueRequest =
  			soapCreator.createSoap(soapParameter, RequestSecurityToken);
  	 	
  		// The endpoint URL is resolved through getSecureUrl, which rejects unconfigured endpoints
  		// and applies the connection setup for https.
  		SusiSoapClient soapClient = new SusiSoapClient(getSecureUrl(endpoint.getUrl()).toString(), null, new STLSoapSysOut());
  		
  		SOAPMessage wsTrustCancelResponse =	soapClient.processSoap(elgaIssueRequest);
  		
  		return wsTrustCancelResponse;
  	}
						   
	private URL getSecureUrl(String endpoint) throws Exception {
		
		if(endpoint == null)
			throw new Exception("wsTrustCancel endpoint is null!");
  		
  		if(endpoint.startsWith("https")) {
  			
  			System.out.println("wsTrustCancel certificate setup");
  			
  			EhrApplication application = EhrApplication.getInstance(); 
  			WSE wse = new SusiCOBFilter(application.getEhrApplicationCfg()).wsEndoint4Url(endpoint);
  			if (wse == null) throw new Exception("wsTrustCancel: no endpoint configured for " + endpoint);
  			System.out.println("wsTrustCancel isSecure "+wse.isSecure());
  			return new URLConnectionSetup().setup(wse,new STLSysOut(),null);
  			
  		} else {
  			
  			EhrApplication application = EhrApplication.getInstance();
  			if (new SusiCOBFilter(application.getEhrBaseService()).wsEndoint4Url(endpoint) == null)
  				throw new Exception("wsTrustCancel: no endpoint configured for " + endpoint);
  			return new URL(endpoint);
  		}
	}

}
