/*
 * Serves the login remote service on the server by passing each call to the SAML assertion login
 * plugin found in the current EHR session, with a fresh plugin connection context each time.
 * getLoggedInUser also works on the HTTP session. It stores the user's getXCNFormat() value under
 * the "xcn" attribute and collects attributes named with a "qp:" prefix into a map on the
 * response. isSessionExpired answers from the session and user state alone, without calling the
 * plugin.
 */
package com.lanbelor.ehr.base.plugin.login.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.ehr.base.plugin.login.data.ArtifacteIdExtractionRequest;
import com.lanbelor.ehr.base.plugin.login.data.ArtifacteIdExtractionResponse;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationRequestCreationRequest;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationRequestCreationResponse;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationResponseCreationRequest;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationResponseCreationResponse;
import com.lanbelor.ehr.base.plugin.login.data.IdentityAssertionLoginRequest;
import com.lanbelor.ehr.base.plugin.login.data.WaitForSessionTimeoutResponse;
import com.lanbelor.ehr.base.plugin.login.gwt.remoting.client.EhrRS_SamlAssertionLogin;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.log.msg.STLSysOut;

import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class EhrRS_SamlAssertionLoginImpl 
    extends            SpiritRemoteServiceServlet
    implements         EhrRS_SamlAssertionLogin
{

    private static final long serialVersionUID = 8263539681615419711L;
    
    /**
     * Looks the plugin up on every call from the current session. If the access registered under
     * that name is of another type, the cast throws ClassCastException.
     */
    private SamlAssertionLoginEBPAccess getSALPlugin() throws EhrException
    {
        return ((SamlAssertionLoginEBPAccess)getEhrSession().getPluginAccess( SamlAssertionLoginEBPCreator.PLUGIN_NAME ));
    }

    @Override
    public AuthenticationRequestCreationResponse createAuthenticationRequest(
            AuthenticationRequestCreationRequest rq) throws Exception
    {
        return getSALPlugin().createAuthenticationRequest( rq, createEhrBasePluginConnectionContext(), null);
    }

    @Override
    public AuthenticationResponseCreationResponse createAuthenticationResponse(
            AuthenticationResponseCreationRequest rq) throws Exception
    {
        return getSALPlugin().createAuthenticationResponse( rq, createEhrBasePluginConnectionContext(), null);
    }

    @Override
    public SpiritUserResponse login(IdentityAssertionLoginRequest loginRequest) throws Exception
    {
        return getSALPlugin().loginIdentityAssertion(loginRequest, createEhrBasePluginConnectionContext(), null);
    }

    @Override
    public SpiritUserResponse getLoggedInUser() throws Exception
    {
    	SpiritUserResponse response = getSALPlugin().getLoggedInUser(createEhrBasePluginConnectionContext(), null);
    		// getSession() with no argument creates a session when none exists yet.
    		HttpSession httpSession = this.getThreadLocalRequest().getSession();
    
			if(httpSession != null) {
			     // The user is read from the plugin's response here, so that response must carry a
			     // user whenever a session is present.
			     httpSession.setAttribute("xcn", response.getUser().getXCNFormat());

			    // Collect session attributes prefixed with "qp:" as query parameters
			    Map<String, ArrayList<String>> queryParameterMap = new HashMap<String, ArrayList<String>>();
			    Enumeration<String> e = httpSession.getAttributeNames();
			    if(e != null) {
				    while (e.hasMoreElements()) { 
				    	String attribute = e.nextElement();
				    	// Example: an attribute "qp:lang" holding "de" becomes key "lang" with the
				    	// list ["de"]. replace removes every "qp:" in the name, so "qp:qp:lang"
				    	// lands on the same key and its value is added to the same list.
				    	if(attribute!= null && attribute.startsWith("qp:")) {
				    		 Object attributeValue = httpSession.getAttribute(attribute);
				    		 ArrayList<String> values = queryParameterMap.get(attribute.replace("qp:", ""));
				    		 if(values == null) {
				    			 values = new ArrayList<String>();
				    		 }
				    		 // The value is cast to String, so a session value of any other type
				    		 // throws ClassCastException.
				    		 values.add((String)attributeValue);
				    		 queryParameterMap.put(attribute.replace("qp:", ""), values);
				    	}
				    }
			    }
			    // Set whenever a session exists, so a session with no matching attributes gives an
			    // empty map.
			    response.setQueryParameter(queryParameterMap);
			}    		
		return response;
    }

    @Override
    public void logout() throws Exception
    {
        getSALPlugin().logout(createEhrBasePluginConnectionContext(), null);
    }

    @Override
    public ArtifacteIdExtractionResponse extractArtifactId( ArtifacteIdExtractionRequest rq ) throws Exception
    {
        return getSALPlugin().artifacteIdExtraction(rq, createEhrBasePluginConnectionContext(), null);
    }

    @Override
    public WaitForSessionTimeoutResponse waitForSessionTimeout() throws Exception
    {
        return getSALPlugin().waitForSessionTimeout(createEhrBasePluginConnectionContext(), null);
    }

    @Override
    public Boolean isSessionExpired()
    {
        // An EhrException while checking counts as expired, so callers treat a broken session the
        // same as an ended one.
        try
        {
            if( getEhrSession().isExpired() )
            {
                return( true );
            }

            if( getEhrSession().getUsr() == null )
            {
                return( true );
            }
            
            // A user that fails its own validity check is treated like a missing user.
            if( getEhrSession().getUsr().isUserValid( new STLSysOut() ) == false )
            {
                return( true );
            }
        }
        catch( EhrException e )
        {
            e.printStackTrace();
            
            return( true );
        }
        
        return( false );
    }
}
