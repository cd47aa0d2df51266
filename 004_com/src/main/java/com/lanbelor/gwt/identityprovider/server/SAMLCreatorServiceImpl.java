/*
 * GWT RPC service that builds a SAML identity assertion for the browser's logged-in user in answer
 * to an AuthnRequest. init creates a saml directory under the user's home and loads the server XUA
 * configuration. createSAML later reads that configuration for the issuer URI, audience, issuer
 * certificate and signing key. It requires the request id, consumer URL and username, and checks
 * that this HTTP session's EHR session holds a user with the given uid and role. It destroys that
 * EHR session once the assertion is built.
 */
package com.lanbelor.gwt.identityprovider.server;

import com.lanbelor.authentication.plugin.handler.IdentityAssertionCreator;
import com.lanbelor.authentication.plugin.request.IdentityAssertionCreationRequest;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.gwt.identityprovider.client.rpc.SAMLCreatorService;
import com.lanbelor.gwt.rpc.server.VerboseRemoteServiceServlet;
import com.lanbelor.wstrust.WSTrustLib;
import com.lanbelor.xua.configuration.server.ServerXUAConfiguration;

import java.io.File;
import java.util.Objects;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;


/**
 *  The Server-side implementation of the RPC service.
 */
public class SAMLCreatorServiceImpl extends VerboseRemoteServiceServlet implements SAMLCreatorService 
{
	private static final long serialVersionUID = -1245999379576539425L;
	
	private ServerXUAConfiguration xuaServerConfiguration = null;
	private String home = null;
	/**
	 * Path below user.home of the directory that init creates; nothing else in this class reads
	 * it.
	 */
	private String fileshare = ".Acme-Ehr" + File.separator + "ehr" + File.separator + "saml";
	
	@Override
	public void init(ServletConfig config) throws ServletException 
	{
		super.init(config);
		WSTrustLib.init();
		home = (String) System.getProperties().get("user.home");
		File dir = new File(home+File.separator+fileshare);
		if(!dir.exists())
		{
			dir.mkdirs();
		}
		xuaServerConfiguration = ServerXUAConfiguration.getInstance();
	}

	@Override
	public String createSAML(String authnRequestId, String consumerServiceUrl, String uid, String username, String role, String organization, String organizationID, String organizationType, String organizationAddress, String purposeOfUse) throws Exception
	{
		// The HTTP request of the current RPC call, used here only for its session id.
		HttpServletRequest request					= getThreadLocalRequest();
		if(authnRequestId == null)
		{
			System.out.println("No authnRequestId was found");
			throw new ServletException("No authnRequestId was found");
		}
		if(consumerServiceUrl == null)
		{
			System.out.println("No consumer service url found");
			throw new ServletException("No consumer service url found");
		}
		if(username == null)
		{
			System.out.println("No username found");
			throw new ServletException("No username found");
		}
		// the assertion is issued only for the user and role this session logged in with
		EhrSessionBase ehr_session = EhrApplication.getInstance().getEhrSession(request.getSession().getId());
		EhrBaseUser user = ehr_session == null ? null : ehr_session.getUsr();
		// Objects.equals makes a null uid or role match only a session user whose id or role is
		// also null.
		if(user == null || !Objects.equals(user.getUserID(), uid) || !Objects.equals(user.getLoginRole(), role))
		{
			System.out.println("No login of "+uid+" as "+role);
			throw new ServletException("No login of "+uid+" as "+role);
		}
		// An absent or empty purpose of use falls back to TREATMENT.
		if(purposeOfUse == null || purposeOfUse.length() == 0)
		{
			purposeOfUse = "TREATMENT";
		}
		try
		{
			IdentityAssertionCreator saml_creator 	= new IdentityAssertionCreator();
			String[] audienceRestrictions = null;
			String audienceRestriction = xuaServerConfiguration.getDef_audience();
			// The configured audience may list several values separated by commas; for example,
			// 'a,b' gives two restrictions, and spaces around commas are kept. With none
			// configured, the fixed connectathon audience is used.
			if(audienceRestriction == null || audienceRestriction.length() == 0)
			{
				audienceRestrictions = new String[]{"http://ihe.connecthaton.XUA/X-ServiceProvider-IHE-Connectathon"};
			}
			else
			{
				audienceRestrictions = audienceRestriction.split(",");
			}
			
			IdentityAssertionCreationRequest parameter = new IdentityAssertionCreationRequest(
					uid,
					null, 
					xuaServerConfiguration.getIssue_uri(),
					200,
					audienceRestrictions, 
					"urn:oasis:names:tc:SAML:2.0:ac:classes:Password",
					username,
					role,
					null, 
					organization, 
					organizationID, 
					organizationType, 
					organizationAddress, 
					purposeOfUse, 
					xuaServerConfiguration.getIssuer_certificate(), 
					xuaServerConfiguration.getIssuer_signing_key(), 
					null);
			parameter.setAuthenticationRequestID(authnRequestId);
			parameter.setConsumerServiceUrl(consumerServiceUrl);
			String result =  saml_creator.process(parameter);
			System.out.println("COME BACK FROM PROCESSION");
			// The EHR session is destroyed only after process returns. If process throws, the
			// session remains and the error is rethrown as a ServletException.
			EhrApplication.getInstance().destroyEhrSession(request.getSession().getId());
			return result;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new ServletException(e);
		}
	}
}
