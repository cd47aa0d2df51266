/*
 * Stand-in for the authentication plug-in ("SpiritAuthenticationPlugin", the sign-in service), which is not part of
 * this project: it checks a log-in against the users of the web app's LDAP directory (ldap.properties): the user by
 * uid, the password by a bind as the user, the role among the user's roles (roleAttribute), the organisation by its OID
 * (description "OID=..."); then it logs the EHR session in as the log-in plug-in (SamlAssertionLoginEBP) does,
 * with the identity assertion of the STS that plug-in asks, and answers the logged-in user with the names of the
 * user's entry (sn, givenName). An XUA assertion logs the session in through the same plug-in; a certificate log-in
 * (no password) is refused, as no STS issues for it.
 */
package com.lanbelor.authentication.plugin;

import com.lanbelor.authentication.plugin.access.SpiritAuthenticationPluginAccess;
import com.lanbelor.authentication.plugin.request.NiAssertionRequest;
import com.lanbelor.authentication.plugin.request.NiUserRequest;
import com.lanbelor.authentication.plugin.request.SpiritSimpleLoginRequest;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.ehr.base.plugin.login.data.IdentityAssertionLoginRequest;
import com.lanbelor.ehr.base.plugin.login.data.STSRequest;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.gwt.login.server.LoginService;
import com.lanbelor.ldap.connection.LdapConnectionClient;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

import org.w3c.dom.Element;

final class SpiritAuthenticationPlugin extends EhrBasePlugin<SpiritAuthenticationPluginCfg> implements SpiritAuthenticationPluginAccess {

	private static final COBCfg<SpiritAuthenticationPluginCfg> ebpCobCfg = new COBCfg<SpiritAuthenticationPluginCfg>(
			new COBIteratorFilterClass(SpiritAuthenticationPluginCfg.class), EhrBaseService.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			SpiritAuthenticationPluginCfg.class, null, false, "SpiritAuthenticationPluginCfg");

	SpiritAuthenticationPlugin(EhrSessionBase session) throws Exception {
		super(session, ebpCobCfg);
	}

	@Override
	public String getPluginName() {
		return SpiritAuthenticationPluginCreator.PLUGIN_NAME;
	}

	@Override
	public SpiritUserResponse loginUserOrgRole(SpiritSimpleLoginRequest request) throws EhrException {
		String organisation;
		Attributes entry;
		try {
			SpiritAuthenticationPluginCfg cfg = getCfg();
			LdapConnection ldap = LdapConnectionClient.getInstance().getLdapConnection();
			LdapContext directory = ldap.connect(null);
			try {
				SearchResult user = first(directory.search(cfg.getBaseDN(), "(uid={0})", new Object[] { request.getUser() }, subtree()));
				if (user == null || request.getPwd() == null || request.getPwd().isEmpty() || !bind(ldap, user.getNameInNamespace(), request.getPwd()))
					throw refused("the user name or password is wrong");
				Attribute roles = user.getAttributes().get(cfg.getRoleAttribute());
				if (roles == null || !roles.contains(request.getRole()))
					throw refused("the user " + request.getUser() + " has no role " + request.getRole());
				SearchResult org = first(directory.search(cfg.getBaseDN(), "(&(objectClass=organization)(description=OID={0}))",
						new Object[] { request.getOrg() }, subtree()));
				if (org == null)
					throw refused("unknown organisation " + request.getOrg());
				organisation = (String) org.getAttributes().get("o").get();
				entry = user.getAttributes();
			} finally {
				directory.close();
			}
		} catch (EhrException e) {
			throw e;
		} catch (Exception e) {
			throw new EhrException(EhrExceptionCode.PLUGIN_CFG, e);
		}
		// the session's log-in: the identity assertion of the user in the organisation and role
		STSRequest sts = new STSRequest();
		sts.setUsername(request.getUser());
		sts.setPassword(request.getPwd());
		sts.setClaimDialect("urn:lpres:2019:claims");
		sts.setClaims(List.of(LoginService.claim("requested-subject-id", "string", request.getUser()),
				LoginService.claim("requested-organization", "string", organisation),
				LoginService.claim("requested-organization-id", "anyURI", "urn:oid:" + request.getOrg()),
				LoginService.claim("requested-role", "string", request.getRole())));
		String assertion = login().requestSTS(sts, null, new STLSoapSysOut()).getBase64Assertion();
		SpiritUserResponse response = login().loginIdentityAssertion(new IdentityAssertionLoginRequest(assertion), null, new STLSoapSysOut());
		try {
			if (entry.get("sn") != null)
				response.getUser().setSurname(new String[] { (String) entry.get("sn").get() });
			if (entry.get("givenName") != null)
				response.getUser().setGivenName(new String[] { (String) entry.get("givenName").get() });
		} catch (NamingException e) {
			throw new EhrException(EhrExceptionCode.PLUGIN_CFG, e);
		}
		return response;
	}

	@Override
	public SpiritUserResponse initUserWithNameRoleOrg(NiUserRequest request) throws EhrException {
		throw refused("no identity assertion is issued for a certificate log-in");
	}

	@Override
	public SpiritUserResponse initUserWithXUAAssertion(NiAssertionRequest request) throws EhrException {
		String assertion;
		try {
			// the assertion of the SAML response
			Element element = (Element) new XmlReader().read(request.getAssertion()).getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion").item(0);
			assertion = new XmlSerializer().serialize2B64(element);
		} catch (Exception e) {
			throw new EhrException(EhrExceptionCode.PLUGIN_CFG, e);
		}
		return login().loginIdentityAssertion(new IdentityAssertionLoginRequest(assertion), null, new STLSoapSysOut());
	}

	private SamlAssertionLoginEBPAccess login() throws EhrException {
		return (SamlAssertionLoginEBPAccess) getSession().getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME);
	}

	/** Whether the directory takes the password of the entry (a simple bind as the entry). */
	private static boolean bind(LdapConnection ldap, String dn, String password) throws NamingException {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://" + ldap.getLdapConfiguration().getHost() + ":" + ldap.getLdapConfiguration().getPort());
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, dn);
		env.put(Context.SECURITY_CREDENTIALS, password);
		try {
			new InitialDirContext(env).close();
			return true;
		} catch (javax.naming.AuthenticationException e) {
			return false;
		}
	}

	private static SearchControls subtree() {
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		return controls;
	}

	private static SearchResult first(NamingEnumeration<SearchResult> results) throws NamingException {
		return results.hasMore() ? results.next() : null;
	}

	private static EhrException refused(String message) {
		return new EhrException(new EhrExceptionCode("javax.security.auth.login.LoginException", "LoginException"), message);
	}
}
