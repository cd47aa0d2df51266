package com.lanbelor.user.listener;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.interfaces.WSTrustCancel;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.ldap.user.SpiritUser;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

/**
 * The ehr base user of a user read from the directory (uid, names, photo and the organisation it stands
 * below), as the hosted-mode session listener gives it to every session. It logs in without a token, so it
 * carries no SAML assertions and no role; what the session sets on it (application, locale, theme, ...) is
 * kept here.
 */
public class EhrBaseUserImpl implements EhrBaseUser {

	private final SpiritUser user;
	private String applicationName = null;
	private SAMLAssertionContainer assertionContainer = null;
	private final List<WSTrustCancel> wsTrustCancelList = new ArrayList<WSTrustCancel>();
	private Locale locale = null;
	private String theme = null;
	private String resourceId = null;
	private String jwtToken = null;

	public EhrBaseUserImpl(SpiritUser user) {
		this.user = user;
	}

	private static String first(String[] values) {
		return values == null || values.length == 0 ? null : values[0];
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * A user read from the directory is valid.
	 */
	public boolean isUserValid(STL log) throws EhrException {
		return user != null;
	}

	public String getUserID() {
		return first(user.getUid());
	}

	public String getUserDN() {
		return user.getDN();
	}

	public String getUserFullName() {
		return user.getUserFullName();
	}

	public String getUserCommonName() {
		return first(user.getCN());
	}

	/**
	 * The user as HL7 XCN: uid^surname^given name.
	 */
	public String getUserXCN() {
		String given = first(user.getGivenName());
		return getUserID() + "^" + first(user.getSN()) + "^" + (given == null ? "" : given);
	}

	public String getUserAuditName() throws EhrException {
		return getUserFullName();
	}

	public String getUserAuditID() throws EhrException {
		return getUserID();
	}

	public String getLoginOrganisationDN() {
		Organization organisation = user.getLoginOrganisation();
		return organisation == null ? null : organisation.getDN();
	}

	public String getLoginOrganisationName() {
		Organization organisation = user.getLoginOrganisation();
		return organisation == null ? null : first(organisation.getO());
	}

	public String getLoginOrganisationOID() {
		return null;
	}

	/**
	 * The organisation as HL7 XON: its name only, the directory holds no OID for it.
	 */
	public String getLoginOrganisationXON() {
		return getLoginOrganisationName();
	}

	public String getLoginRole() {
		return null;
	}

	public String getLoginRoleSystem() {
		return null;
	}

	public String getLoginRoleSystemName() {
		return null;
	}

	public String getLoginRoleDisplay() {
		return null;
	}

	public byte[][] getJpegPhotoBinary() {
		return user.getJpegPhotoBinary();
	}

	public Element getIdentityAssertion() {
		return null;
	}

	public Element[] getAssertionsForWSE(WSE webServiceEndpoint, STLSoap log) throws Exception {
		return null;
	}

	public List<WrappedSAMLAssertion> getWrappedSamlAssertionListForWSE(WSE webServiceEndpoint, STLSoap log) throws Exception {
		return null;
	}

	public Element[] getAllAssertions(STLSoap log) throws Exception {
		return null;
	}

	public void setSAMLAssertionContainer(SAMLAssertionContainer assertionContainer) {
		this.assertionContainer = assertionContainer;
	}

	public SAMLAssertionContainer getSAMLAssertionContainer() {
		return assertionContainer;
	}

	public void addWSTrustCancel(WSTrustCancel wsTrustCancel) {
		wsTrustCancelList.add(wsTrustCancel);
	}

	public List<WSTrustCancel> getWSTrustCancelList() {
		return wsTrustCancelList;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(String language, String country) {
		setLocale(new Locale(language, country));
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getEhrPortalTheme() {
		return theme;
	}

	/**
	 * The directory user has no client transfer object, so the session is not handed to the other members
	 * of the cluster.
	 */
	public byte[] getUserDto() {
		return null;
	}

	public String getResourceid() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public void setJWTToken(String jwtToken) {
		this.jwtToken = jwtToken;
	}

	public String getJWTToken() {
		return jwtToken;
	}
}
