package com.lanbelor.gwt.identityprovider.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

/**
 * A SAMLCreatorService provides a access to the remote server including 
 * the creation of SAML Token.
 * <br /><br />
 * <b>JavaDoc:</b><br />
 * The {@link RemoteService} interface represents the marker interface for 
 * declaring GWT-RPC remote services.<br /> 
 * All services must extend this interface in order to gain serialization support.
 */
public interface SAMLCreatorService extends RemoteService {
	/**
	 * Create a new Identity Assertion.
	 *
	 * @param authnRequestId Contains the ID of the AuthnRequest.
	 * @param assertionConsumerServiceUrl Defines the service which takes 
	 * 		  this information. 
	 * @param uid The uid of the logged in user.
	 * @param username The display name of the logged in user.
	 * @param role The role which was used to login.
	 * @param organization Contains the name of the organization 
	 * 		  which was used to login.
	 * @param organizationID Contains the id of the organization 
	 * 		  which was used to login.
	 * @param organizationType Contains the type of the organization 
	 * 		  which was used to login.
	 * @param organizationAddress Contains the address of the organization 
	 * 		  which was used to login.
	 * @param purposeOfUse Usage description. 
	 * @return String Not encoded SAMLResponse.
	 * @throws Exception
	 */
    public String createSAML(String authnRequestId, 
    		String assertionConsumerServiceUrl,
    		String uid,
    		String username, 
    		String role, 
    		String organization, 
    		String organizationID,
    		String organizationType,
    		String organizationAddress,
    		String purposeOfUse) throws Exception;
    
    /**
     * The {@link Util} class provides the core functionality for the 
     * <code>SAMLCreatorService</code> instantiation.
     * <br /><br />
     * <b>JavaDoc:</b><br />
     * The {@link ServiceDefTarget} interface defines common operations for any 
     * class that uses generated service proxies, such as specifying the URL of 
     * the remote service entry point that should be called.
     */
    class Util {
    	
    	/** The instance of the <code>SAMLCreatorService</code> service. */
    	private static SAMLCreatorServiceAsync instance;
    	
    	/**
    	 * Returns the static {@link SAMLCreatorService} entry point. In case, the 
    	 * entry point has not yet been generated, this will be done here once.
    	 * 
    	 * @return The static {@link SAMLCreatorService} entry point.
     	 */
    	public static SAMLCreatorServiceAsync getInstance() {
    		if (instance == null) {
    			instance = (SAMLCreatorServiceAsync) GWT.create (SAMLCreatorService.class);
    			final ServiceDefTarget target = (ServiceDefTarget) instance;
    			target.setServiceEntryPoint(GWT.getModuleBaseURL() + "SAMLCreatorService");
    		}
    		return instance;
    	}
    }
}
