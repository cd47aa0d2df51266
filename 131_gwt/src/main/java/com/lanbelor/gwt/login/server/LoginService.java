package com.lanbelor.gwt.login.server;

import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContextCreator;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.ehr.base.plugin.login.data.STSClaim;
import com.lanbelor.ehr.base.plugin.login.data.STSRequest;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrMultiServletSession;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoapSysOut;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The log-in of an application's login widget (SpiritLoginWidget), at the module base + "LoginService": asks the STS of
 * the log-in plug-in (SamlAssertionLoginEBP) for the identity assertion of the user name and password, the
 * organisation (its OID) and the role, keeps it in the HTTP session as "IdentityAssertion", from which
 * the session filter logs the EHR session in, and answers with a redirect back to the application's page (a form
 * posted by the browser itself goes back there; the widget then asks for the session's user). A refused log-in is
 * answered with 401 and the reason.
 */
public class LoginService extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** The HTTP session attribute of the identity assertion (base64), which the session filter logs in with. */
	static final String IDENTITY_ASSERTION = "IdentityAssertion";

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String uid = request.getParameter("uid");
		STSRequest sts = new STSRequest();
		sts.setUsername(uid);
		sts.setPassword(request.getParameter("password"));
		sts.setClaimDialect("urn:lpres:2019:claims");
		List<STSClaim> claims = new ArrayList<STSClaim>();
		claims.add(claim("requested-subject-id", "string", uid));
		String organisation = request.getParameter("organisation");
		if (organisation != null && !organisation.isEmpty()) {
			claims.add(claim("requested-organization", "string", organisation));
			claims.add(claim("requested-organization-id", "anyURI", "urn:oid:" + organisation));
		}
		if (request.getParameter("role") != null && !request.getParameter("role").isEmpty())
			claims.add(claim("requested-role", "string", request.getParameter("role")));
		sts.setClaims(claims);
		try {
			EhrSessionBase session = EhrApplication.getInstance().getEhrSession(request.getSession().getId());
			if (session == null)
				session = EhrApplication.getInstance().createEhrMultiServletSession(request.getSession(), new STLSoapSysOut());
			SamlAssertionLoginEBPAccess login = (SamlAssertionLoginEBPAccess) session.getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME);
			String assertion = login.requestSTS(sts, EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(request), new STLSoapSysOut())
					.getBase64Assertion();
			// a new session id after the log-in; the EHR session, kept under the id, lets the HTTP session go (else
			// its timeout would invalidate it) and the session filter registers one under the new id
			if (session instanceof EhrMultiServletSession)
				((EhrMultiServletSession) session).removeHttpSession(request.getSession());
			request.changeSessionId();
			request.getSession().setAttribute(IDENTITY_ASSERTION, assertion);
		} catch (EhrException e) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, e.getMessage());
			return;
		} catch (Exception e) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			return;
		}
		String page = request.getHeader("Referer");
		response.sendRedirect(page != null ? page : request.getContextPath() + "/");
	}

	/** A claim of the STS request (also the authentication plug-in's stand-in asks with these). */
	public static STSClaim claim(String name, String dataType, String value) {
		STSClaim claim = new STSClaim();
		claim.setName(name);
		claim.setDataType(dataType);
		claim.setValue(value);
		return claim;
	}
}
