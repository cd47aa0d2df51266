/*
 * Receives a SAML response posted to this servlet and uses it to log the caller's EHR session in
 * through a WS-Trust request. doPost reads the SAMLResponse parameter and asks the subclass's
 * getWSTrustRequest to turn it into a WsTrustRequest for the session that getEhrSession finds or
 * creates. It then hands that request to the SAML-assertion login plugin. getServiceURL and the
 * private role lookup read XML mapping files from the JBoss configuration directory through
 * getMapping, preferring elgaHCP-mapping.xml and falling back to wsTrust-mapping.xml. A
 * Transaction records each request and is stopped after either outcome.
 */
package com.lanbelor.gwt.ehr.portal.server;

import com.lanbelor.configuration.jboss.JBossConfigDir;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContextCreator;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.ehr.base.plugin.login.data.SpiritWSTrustLoginRequest;
import com.lanbelor.ehr.base.plugin.login.data.WsTrustRequest;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.xml.reader.XmlReader;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.log.base.Action;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;

public abstract class SAMLReceiverWSTrustIssuer extends HttpServlet {
	
	private static final long serialVersionUID = 6649857193421232005L;
	
	/**
	 * Subclass hook that builds the WS-Trust request from the raw SAMLResponse parameter value;
	 * any exception it throws makes doPost destroy the EHR session and answer 500.
	 */
	public abstract WsTrustRequest getWSTrustRequest(EhrSessionBase ehrSession,
			Transaction t, String SamlResponse) throws Exception;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		// GET is handled exactly as POST, so both methods run the same login path.
		doPost(request, response);
	}
	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		Transaction t = new Transaction(new Action("SAMLReceiverWSTrustIssuer"),
										"", "EllaLin");
		// A missing parameter sends control to the else branch below, which answers 500 without
		// touching the EHR session.
		String SAMLResponse = request.getParameter("SAMLResponse");
		
		if(SAMLResponse != null) {
			
			try {
				
				// getEhrSession is called here and again below; each call first looks the session
				// up by the HTTP session id and creates one only when none is found.
				WsTrustRequest wsTrustRequest = getWSTrustRequest(getEhrSession(request,t),t,
																SAMLResponse);
				SpiritWSTrustLoginRequest wsTrustLoginRequest =
										new SpiritWSTrustLoginRequest(wsTrustRequest);
				
				((SamlAssertionLoginEBPAccess)
						getEhrSession(request,t)
							.getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME))
									.loginWSTrust(wsTrustLoginRequest, EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(request), null);
				
				// The success page is written only after loginWSTrust returns without throwing.
				PrintWriter out = response.getWriter();
				out.println("<html><head><title>Spirit IdentityAssertion receiver response</title></head><body>Login successful, please close the window.</body></html>");
				out.close();
				
    		} catch(Exception e) {
    			
    			e.printStackTrace();
    			t.addError(e.getMessage(), e);
    			// Any failure while building the request or logging in drops the EHR session bound
    			// to this HTTP session, so a later request does not reuse it.
    			EhrApplication.getInstance().destroyEhrSession(request.getSession().getId());
    			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,e.getMessage());
    		}	
			
		} else {
			
			t.addError("No SAMLResponse given!", null);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"No SAMLResponse given!");
		}
		
		// Reached after either branch, closing the transaction opened at the start.
		t.stop();
	}
	
	/**
	 * Resolves the endpoint URL of a named service. When elgaHCP-mapping.xml is present,
	 * serviceName is ignored and the single hcpService url is returned. Otherwise
	 * wsTrust-mapping.xml must exist, and its wsTrustService entries are searched by name.
	 */
	protected String getServiceURL(String serviceName) throws Exception {  		
  		
  		String url = null;
  		
  		Document elgaMapping = getElgaMapping();
  		
  		if(elgaMapping == null) {
  			
  			Document wsTrustMapping = getWSTrustMapping();
  			
  			if(wsTrustMapping == null)
  				throw new Exception(
  						"WSTrust requested, but no 'elgaHCP-mapping.xml' or "+ 
						"'wsTrust-mapping.xml' can be found in jboss configuration");
  			
  			NodeList nl = wsTrustMapping.getElementsByTagName("wsTrustService");
  			String name;
  			
  			if(nl != null) {
  				
  				// The loop does not stop at a match, so when several entries match
  				// case-insensitively the last one's url wins; for example, entries 'STS' and 'sts'
  				// looked up as 'sts' both match and the second is returned.
  				for(int i = 0 ; i < nl.getLength() ; i++) {
  					
  					name = ((Element)nl.item(i)).getAttribute("name");
  					
  					if(name != null && name.equalsIgnoreCase(serviceName))
  						url = ((Element)nl.item(i)).getAttribute("url");
  				}
  			}
  			
  			// url stays null only when no entry matched; a matched entry without a url attribute
  			// gives the empty string, as DOM getAttribute does for absent attributes.
  			if(url == null)
  				throw new Exception("ServiceURL for wsTrustService "+serviceName+" not existing!");
  			
  		} else {
  		
  		NodeList nl = elgaMapping.getElementsByTagName("hcpService");  		
  			
  		if(nl != null) {
  			
  			// Exactly one hcpService element is required, so zero or two elements throw and the
  			// result never depends on document order.
  			if(nl.getLength() != 1)
  				throw new Exception(
  						"ELGA Identity Assertion: 0 ore more than 1 hcpService found");
  			
  			url = ((Element)nl.item(0)).getAttribute("url");
  		}
  		
  		// Unlike the WS-Trust branch, an empty url is rejected here as well.
  		if(url == null || url.isEmpty())
  			throw new Exception("ELGA Identity Assertion: hcpService url is empty");
  		}
  		
  		return url;
  	}
	
	/**
	 * Maps an internal role name to its claimValue, using the same mapping-file preference as
	 * getServiceURL. Matching on roleName is case-sensitive, and because the loop never breaks the
	 * last matching role element wins; no match throws.
	 */
	private String getRole(String role) throws Exception {
  		
  		Document mapping = getElgaMapping();
  		
  		if(mapping == null) {
  			
  			mapping = getWSTrustMapping();
  			
  			if(mapping == null)
  				throw new Exception(
  						"WSTrust requested, but no 'elgaHCP-mapping.xml' or "+ 
						"'wsTrust-mapping.xml' can be found in jboss configuration");
  		}
  		  		
  		String claimValue = null;
  		
  		NodeList nl = mapping.getElementsByTagName("role");
  		String roleName;
  		
  		if(nl != null) {
  			
  			for(int i = 0 ; i < nl.getLength() ; i++) {
  				
  				roleName = ((Element)nl.item(i)).getAttribute("roleName");
  				
  				if(roleName != null && roleName.equals(role)) {
  					
  					claimValue = ((Element)nl.item(i)).getAttribute("claimValue");
  				}
  			}
  		} 
  		
  		if(claimValue == null)
  			throw new Exception("WSTrust: found no mapping for role "+role);
  		
  		return claimValue;
  	}
	
	private Document getElgaMapping() {
  		
  		return getMapping("elgaHCP-mapping.xml");
  	}
	
	private Document getWSTrustMapping() {
  		
  		return getMapping("wsTrust-mapping.xml");
  	}
  	
  	/**
  	 * Loads a mapping document from the JBoss configuration directory, built as the directory URI
  	 * plus '/' plus the file name. It returns null when the directory is unknown or when opening
  	 * or parsing fails, and callers treat that null as the file being absent.
  	 */
  	private Document getMapping(String mappingFileName) {
  		
  		InputStream in = null;
  		String jboss = JBossConfigDir.getJBossConfigDirURIString();
  		
  		if(jboss == null)
  			return null;
  		
  		try {
  			
  			in = (new java.net.URL(jboss+'/'+mappingFileName)).openStream();
  			Document mapping = new XmlReader().read(in);
  			
  			System.out.println("Read "+mappingFileName+" from JBoss "+jboss);
  			return mapping;
  			
  		} catch (Exception e) {
  			
  			System.out.println("No "+mappingFileName+" on JBoss "+jboss);
  			return null;
  		} finally {
  			// The stream is closed on each path that opened it; an error while closing is
  			// swallowed so it cannot replace the returned document.
  			if(in != null) try { in.close(); } catch (IOException e) {}
  		}
  	}
  	
	/**
	 * Returns the EHR session keyed by the HTTP session id, creating a multi-servlet session bound
	 * to the HTTP session when the application holds none for that id.
	 */
	private EhrSessionBase getEhrSession(HttpServletRequest request, Transaction t)
    	throws EhrException {
        	
		String session = request.getSession().getId();
		
		EhrSessionBase ehr_session = EhrApplication.getInstance().getEhrSession(session);
		
		if(ehr_session == null) {
        		
			t.addInfo("SAMLReceiverELGAIssuer create EHR session");
			ehr_session = EhrApplication
					.getInstance().createEhrMultiServletSession(request.getSession(),t);
		}
		
		return ehr_session;
	}
}
