/*
 * Carries out SAML identity-assertion login for an EHR session and the user operations around it.
 * Each operation is an exec object built on an SExecPlanSessionNoRqValidation plan named after it,
 * whose exec method forwards to a private method of the same name; callers run it through
 * execBase. Login validates the SAMLIdentity, builds a SpiritUserClientDto, stores a
 * SamlAssertionUserImpl as the session user, calls loginFinished and then releases the matching
 * entry of the shared IdentityAssertionWaitQueue. The other operations read that session user,
 * move a user over from another session, or destroy the current session.
 */
package com.lanbelor.ehr.base.plugin.login.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.groups.session.EhrBaseGroupHandler_Session;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExec;
import com.lanbelor.ehr.base.plugin.SHandlerExecRsp;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginPluginCfg;
import com.lanbelor.ehr.base.plugin.login.data.GetLoggedInUserRq;
import com.lanbelor.ehr.base.plugin.login.data.IdentityAssertionLoginRequest;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.IdentityAssertionWaitQueue;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ldap.connection.LdapConnectionClient;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.io.IOException;

public class SamlAssertionLoginPluginHandler extends EhrBasePluginHandler<SamlAssertionLoginPluginCfg> {

	/**
	 * Name under which the plugin looks this handler up through getHandler.
	 */
	public static final String HANDLER_NAME = "SamlAssertionLoginPluginHandler";

	@Override
	protected String getHandlerName() {
	    return HANDLER_NAME;
	}
	
	/**
	 * Hands out the login exec object, so callers choose the STLSoap passed to execBase.
	 */
	@SuppressWarnings("WeakerAccess")
	public SHandlerExecRspRq<SpiritUserResponse, IdentityAssertionLoginRequest> loginIdentityAssertion(){
		return this.loginIdentityAssertion;
	}
	
	/**
	 * Login plan; the STLSoap given to execBase is passed on as the STL log of the private login
	 * method.
	 */
	private final SHandlerExecRspRq<SpiritUserResponse, IdentityAssertionLoginRequest> loginIdentityAssertion = new SHandlerExecRspRq<SpiritUserResponse, IdentityAssertionLoginRequest>(
			new SExecPlanSessionNoRqValidation(this, "loginIdentityAssertion")) {
		@Override
		protected SpiritUserResponse exec(IdentityAssertionLoginRequest request, STLSoap soap) throws EhrException {
			return loginIdentityAssertion(request, soap);
		}
	};
	
	@SuppressWarnings("RedundantThrows")
	private SpiritUserResponse loginIdentityAssertion(IdentityAssertionLoginRequest request, STL log) throws EhrException {

		SAMLIdentity identity = request.getIdentity();
		
		if(identity == null)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "SAMLIdentity is null!");
		
		if(identity.getUserUID() == null)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User uid is null!");

		if(identity.getUserUID().length() == 0)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User uid is empty!");
		
		if(identity.getRole() == null)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User role is null!");

		if(identity.getRole().length() == 0)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User role is empty!");
		
		if(identity.getOrganization() == null)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User organization is null!");

		if(identity.getOrganization().length() == 0)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User organization is empty!");
		
		if(identity.getOrganizationID() == null)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User organizationID is null!");

		if(identity.getOrganizationID().length() == 0)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User organizationID is empty!");
		
		if(identity.getAssertion() == null)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException","IllegalArgumentException"), "SAML assertion is null!");
		
		// Any exception from here on, including a failing cast of the session user, is reported to
		// the wait queue under the identity id. It is then rethrown as an EhrException whose code
		// and message carry only the exception class name. Validation failures above are thrown
		// before this block, so they do not reach the wait queue.
		try {
            loginIdentityAssertionUser(identity, log);
			// Reads back the user that loginIdentityAssertionUser just stored in the session.
			SamlAssertionUserImpl listener = (SamlAssertionUserImpl) getSession().getUsr();
			// Runs only after loginFinished has returned, so the waiter for this identity id
			// receives a fully set up user.
			identityAssertionLoginDone(identity.getId(), listener, log);
			return new SpiritUserResponse(listener.getUser());
        } catch (Exception e1) {
        	e1.printStackTrace();
        	IdentityAssertionWaitQueue.getInstance().unexpectedException(identity.getId(), e1);
        	throw new EhrException(new EhrExceptionCode(e1.getClass().getName(), e1.getClass().getSimpleName()), e1.getClass().getName());
        }
	}

	/**
	 * Releases the wait-queue entry keyed by the assertion's identity id and hands it the new
	 * user.
	 */
	private void identityAssertionLoginDone(String InResponseTo, SamlAssertionUserImpl listener, STL log) throws EhrException {
		IdentityAssertionWaitQueue.getInstance().unlock(InResponseTo, listener);
	}

	/**
	 * Maps the identity onto a SpiritUserClientDto and wraps it in a SamlAssertionUserImpl with
	 * the application name and the shared LDAP connection. It then makes that wrapper the session
	 * user and ends the session login, calling setUsr before loginFinished.
	 */
	private void loginIdentityAssertionUser(SAMLIdentity identity, STL log) throws EhrException, IOException, CodeSystemException {
        SpiritUserClientDto user = new SpiritUserClientDto();
        
		user.setLoginApplication(EhrApplication.getApplicationName());
		
		String uid = identity.getUserUID();
		
		String surname = identity.getSurname();
		String givenName = identity.getGivenName();
		String commonName = identity.getCommonName();
				
		// Builds a common name only when both name parts are present and none was given. For
		// example, surname Doe and given name Jane yield "Doe Jane", with the surname first.
		if(surname != null && surname.length() != 0 && givenName != null && givenName.length() != 0 ) {
			if(commonName == null || commonName.length() == 0 ) {
				commonName  = surname + " " +givenName;
			}
		}
		
		// Falls back to the uid only for a null common name; an empty one given without both name
		// parts stays empty.
		if(commonName == null)
			commonName = uid;
		
		user.setUid(new String[]{uid});
		user.setCommomName(commonName);
		// Surname and given name are wrapped even when null, giving a one-element array that holds
		// null. Title, country and state below are set only when present.
		user.setSurname(new String[]{surname});
		user.setGivenName(new String[]{givenName});
		
		if(identity.getTitle() != null)
			user.setTitle(new String[]{identity.getTitle()});
		
		if(identity.getCountry() != null)
			user.setLocality(new String[]{identity.getCountry()});
		
		if(identity.getState() != null)
			user.setState(new String[]{identity.getState()});

		SpiritOrganisationClientDto loginOrganization = new SpiritOrganisationClientDto();
		loginOrganization.setOid(identity.getOrganizationID());
		loginOrganization.setOrganisationName(identity.getOrganization());
		
		user.setLoginOrganisation(loginOrganization);
		user.setLoginRole(identity.getRole());

		// Stores the assertion string in the DTO's base64 identity assertion field.
		user.setBase64IdentityAssertion(identity.getAssertion());
		
		SamlAssertionUserImpl listener = new SamlAssertionUserImpl(user);
		listener.setApplicationName(EhrApplication.getApplicationName());
		listener.setLdapConnection(LdapConnectionClient.getInstance().getLdapConnection());
		getSession().setUsr(listener);
		getSession().loginFinished(log);
	}


	/**
	 * Gets the currently logged in user
	 */
	public SpiritUserResponse getLoggedInUser() throws EhrException {
		// Runs the getLoggedInUser plan through execBase with a null argument; the cast narrows
		// its result to the response type.
		return (SpiritUserResponse) getLoggedInUser.execBase(null);
	}

	private final SHandlerExecRsp<SpiritUserResponse> getLoggedInUser = new SHandlerExecRsp<SpiritUserResponse>(
			new SExecPlanSessionNoRqValidation(this, "getLoggedInUser")) {
		@Override
		protected SpiritUserResponse exec(STLSoap soap) throws EhrException {
			return getLoggedInUser(soap);
		}
	};
	
	/**
	 * Gets the currently logged in user
	 */
	private SpiritUserResponse getLoggedInUser(STLSoap soap) throws EhrException {

		// Without a session user, this notes the session id in the soap log and throws a
		// LoginException-coded EhrException marked with NOTICE level.
		if (getSession().getUsr() == null) {
			soap.notice("No User is logged in for session :" + getSession().getSessionId());
			EhrException e = new EhrException(new EhrExceptionCode("javax.security.auth.login.LoginException", "LoginException"),	"No User is logged in session");
			e.setLevel(STLLevel.NOTICE.name());
			soap.notice("No User is logged in session :" + getSession().getSessionId());
			throw e;
		}

		// The session user must be a SamlAssertionUserImpl, as set by login or copied from another
		// session, or this cast throws ClassCastException.
		SpiritUserClientDto user = ((SamlAssertionUserImpl) getSession().getUsr()).getUser();
		return new SpiritUserResponse(user);
	}

	/** Takes over the user logged in with the session given in the request, if that is another session */
	private SHandlerExecRspRq<SpiritUserResponse, GetLoggedInUserRq> getLoggedInUserForSessionExec = new SHandlerExecRspRq<SpiritUserResponse, GetLoggedInUserRq>(
			new SExecPlanSessionNoRqValidation(this, "getLoggedInUserForSession")) {
		@Override
		protected SpiritUserResponse exec(GetLoggedInUserRq request, STLSoap soap) throws Exception {
			return getLoggedInUserForSession(request, soap);
		}
	};
	
	/**
	 * Hands out the takeover exec object so callers can pass their own STLSoap to execBase.
	 */
	public SHandlerExecRspRq<SpiritUserResponse, GetLoggedInUserRq> getGetLoggedInUserForSessionExec() {
		return getLoggedInUserForSessionExec;
	}
	
	/**
	 * Returns a response with a null user unless the given session exists, differs from the
	 * current one and has a user. In that case the user object is set on the current session, the
	 * other session is destroyed, and that user's DTO is returned. For example, current session A
	 * with request id B holding user U leaves U in A, destroys B, and returns U.
	 */
	private SpiritUserResponse getLoggedInUserForSession(GetLoggedInUserRq request, STLSoap soap)	throws Exception {
		soap.debug("Starting GetLoggedInUserForSession");		

		if (request == null) {
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException","IllegalArgumentException"),"GetLoggedInUserRq is NULL!");
		}

		if (request.getSessionId() == null) {
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException","IllegalArgumentException"),"Given SessionId to get the logged-in user from is NULL!");
		}
			
		// Stays null on every path that does not take over a user.
		SpiritUserClientDto user = null;

		soap.debug("Try to get session for session id: " + request.getSessionId());
	
		EhrSessionBase loggedInEhrSession = EhrApplication.getInstance().getEhrSession(request.getSessionId());

		if (loggedInEhrSession != null) {
			soap.debug("Found given session for id: " + request.getSessionId());
			
			if (! getSession().getSessionId().equals(loggedInEhrSession.getSessionId())) {

				soap.debug("The given session id is different from current session: " + loggedInEhrSession.getSessionId()
						+ " || " + getSession().getSessionId());

				if (loggedInEhrSession.getUsr() != null) {

					soap.debug("The found session (" + loggedInEhrSession.getSessionId()
							+ ") has a user: " + loggedInEhrSession.getUsr());

					soap.debug("Putting the found user into current session (" + getSession().getSessionId() + ")");
					
					// Moves the user before destroying its source session, so the current session
					// already holds the user object when the other one is torn down.
					getSession().setUsr(loggedInEhrSession.getUsr());

					soap.debug("Invalidating found session (" + loggedInEhrSession.getSessionId() + ")");
								
					// The outcome only goes to the debug log; the user is returned whether or not
					// the destroy succeeded.
					boolean destroyed = EhrApplication.getInstance().destroyEhrSession(loggedInEhrSession.getSessionId());
								
					soap.debug("Session destroyed?: " + destroyed);
						
					soap.debug("Getting user from current session (" + getSession().getSessionId() + ")");
					
					// Requires the taken-over user to be a SamlAssertionUserImpl, as in
					// getLoggedInUser.
					user = ((SamlAssertionUserImpl) getSession().getUsr()).getUser();
				}
			} else {
				soap.debug("The given session id is the same as current session: " + loggedInEhrSession.getSessionId()	+ " || " + getSession().getSessionId());
			}
		} else {
			soap.debug("Session id: " + request.getSessionId() + " not found!");
		}

		soap.debug("Returning response.");
		return new SpiritUserResponse(user);
	}
	
	public void logout() throws EhrException {
		// Runs the logout plan through execBase with a null argument.
		logout.execBase(null);
	}
	
	private SHandlerExec logout = new SHandlerExec(
			new SExecPlanSessionNoRqValidation(this, "logout")) {

		@Override
		protected void exec(STLSoap soap) throws EhrException {
			
			logout(soap);
		}
	};
	
	/**
	 * Logs the user out and destroys the session
	 */
	private void logout(STLSoap soap) throws EhrException {

		soap.debug("Logging out");
		soap.debug("User to log out: " + getSession().getUsr());

		EhrBaseUser listener = getSession().getUsr();
		// With no session user nothing is destroyed, and the call returns without error.
		if (listener == null) {
			return;
		}

		soap.debug("Destroying session: " + getSession().getSessionId());
		soap.debug("ExecutionCounter before destroy attempt: " + getSession().getExecutionCounter());
		
		// Destroys the current session through the application by its id and logs the execution
		// counter around the attempt; a false result is only logged, not thrown.
		boolean destroyed = EhrApplication.getInstance().destroyEhrSession(getSession().getSessionId());
		
		soap.debug("ExecutionCounter after destroy attempt: " + getSession().getExecutionCounter());		
		soap.debug("Session destroyed?: " + destroyed);
		
	}

	private void broadcastSession(SamlAssertionUserImpl user, STL log) throws Exception {

		EhrBaseGroupHandler_Session groupHandler = (EhrBaseGroupHandler_Session) EhrApplication.getInstance().getGroupMember().getHandler();
		groupHandler.broadcastSession(getSession(), user);
	}
}
