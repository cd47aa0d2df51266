/*
 * Deprecated EhrBaseUser that answers from constants rather than a real identity. It has no LDAP
 * connection, organisation, assertions, user name or id, and it reports a fixed Administrator
 * login role, application name, de-AT locale and theme. Its setters ignore their arguments, and
 * isUserValid and isTransactionPermitted grant everything.
 */
package com.lanbelor.ehr.base.plugin.login.handler;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtouser.SpiritUserClientDto;
import com.melvitro.nongwtcompliantdtoserialization.DtoBytealizer;

import java.io.IOException;
import java.util.Locale;

import org.w3c.dom.Element;

@Deprecated
public class DummyUserImpl implements EhrBaseUser {

	/**
	 * Ignores the connection, so getLdapConnection keeps returning null.
	 */
	@Override
	public void setLdapConnection(LdapConnection ldapConnection) {

	}

	@Override
	public LdapConnection getLdapConnection() {
		return null;
	}

	@Override
	public String getUserDN() {
		return null;
	}

	@Override
	public byte[][] getJpegPhotoBinary() {
		return null;
	}

	@Override
	public String getLoginOrganisationDN() {
		return null;
	}

	@Override
	public String getLoginOrganisationName() {
		return null;
	}

	@Override
	public String getLoginOrganisationOID() {
		return null;
	}

	@Override
	public String getLoginRole() {
		return "Administrator";
	}

	@Override
	public String getApplicationName() {
		return "spiritEHR";
	}

	@Override
	public Element getIdentityAssertion() {
		return null;
	}

	@Override
	public Element getTreatmentRelationshipAssertion() {
		return null;
	}

	@Override
	public Element getPOTAssertion(PurposeOfTransaction PoT) throws Exception {
		return null;
	}

	@Override
	public Element[] getAllAssertions(PurposeOfTransaction PoT, STLSoap soap)
			throws Exception {

		// Returns an empty array rather than null, so callers can loop over the result without a
		// null check.
		return new Element[0];
	}

	@Override
	public String getUserFullName() {
		return null;
	}

	@Override
	public String getUserID() {
		return null;
	}

	@Override
	public boolean isUserValid(STL log) throws EhrException {
		return true;
	}

	@Override
	public void setLocale(String language, String country) {

	}

	@Override
	public void setLocale(Locale locale) {

	}

	@Override
	public Locale getLocale() {
		// Builds a new de-AT Locale on each call; neither setLocale overload changes it.
		return new Locale("de","AT");
	}

	@Override
	public void setTheme(String theme) {

	}

	@Override
	public String getEhrPortalTheme() {
		return "spirit";
	}

	@Override
	public byte [] getUserDto() {
		// Serializes a DTO that carries only the login role and application name taken from the
		// getters above.
		SpiritUserClientDto dto = new SpiritUserClientDto();
		dto.setLoginRole(getLoginRole());
		dto.setLoginApplication(getApplicationName());
		
		try {
			return DtoBytealizer.toBytes(dto);
		} catch (IOException doNothing) {
			// An IOException from serialization is printed, and the method then returns null.
			doNothing.printStackTrace();
		}
		return null;
	}

	@Override
	public String toString() {
		return "Dummy User Impl";
	}

	@Override
	public void setApplicationName(String application_name) {
		
	}

	@Override
	public Element getThreatmentRelationshipAssertion() {
		return null;
	}

	@Override
	public boolean isTransactionPermitted(int transactionID, Object paramter) {
		return true;
	}

	@Override
	public String getUserAuditName() throws EhrException {
		return null;
	}

	@Override
	public String getIdentityAssertionBase64() {
		return null;
	}

}
