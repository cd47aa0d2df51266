/*
 * Implements EhrBaseUser with no real user behind it. Each getter returns null except
 * getLoginOrganisationOID, each setter or adder ignores its argument, and isUserValid returns
 * false.
 */
package com.lanbelor.ehr.base.plugin.pdqconsumer.user;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.interfaces.WSTrustCancel;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;

import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

/**
 * Since PDQ is not an User-based application, this User-object is returned for general purposes
 */
public class PdqUser implements EhrBaseUser
{
	
	/**
	 * The only state held; it stays null when the no-argument constructor is used.
	 */
	protected String loginOrganisationOID = null;
	
	public PdqUser()
	{
	}
	
	public PdqUser(String loginOrganisationOID)
	{
		this.loginOrganisationOID = loginOrganisationOID;
	}
	
	public void setApplicationName(String application_name)
	{
	}

	public String getApplicationName()
	{
		return null;
	}

	/**
	 * Always false, whatever log is passed in.
	 */
	public boolean isUserValid(STL t) throws EhrException
	{
		return false;
	}

	public String getUserID()
	{
		return null;
	}

	public String getUserFullName()
	{
		return null;
	}

	public String getUserCommonName() {
		return null;
	}

	public String getUserXCN()
	{
		return null;
	}

	public String getUserAuditName() throws EhrException
	{
		return null;
	}

	public String getUserAuditID() throws EhrException
	{
		return null;
	}

	public String getLoginOrganisationDN()
	{
		return null;
	}

	public String getLoginOrganisationName()
	{
		return null;
	}

	@Override
	public String getLoginOrganisationOID()
	{
		return this.loginOrganisationOID;
	}

	public String getLoginOrganisationXON() {
		return null;
	}

	public String getLoginRole()
	{
		return null;
	}

	public byte[][] getJpegPhotoBinary()
	{
		return null;
	}

	public Element getIdentityAssertion()
	{
		return null;
	}

	/**
	 * Returns null rather than an empty array, so callers get no SAML assertions and must cope
	 * with null.
	 */
	@Override
	public Element[] getAssertionsForWSE(WSE webServiceEndpoint, STLSoap log) throws Exception
	{
		return null;
	}

	@Override
	public List<WrappedSAMLAssertion> getWrappedSamlAssertionListForWSE(WSE webServiceEndpoint, STLSoap log) throws Exception
	{
		return null;
	}
	
	public Element[] getAllAssertions(STLSoap log) throws Exception
	{
		return null;
	}

	/**
	 * Ignores the container, so getSAMLAssertionContainer still returns null afterwards.
	 */
	public void setSAMLAssertionContainer(SAMLAssertionContainer assertionContainer)
	{
	}

	public SAMLAssertionContainer getSAMLAssertionContainer()
	{
		return null;
	}

	public void addWSTrustCancel(WSTrustCancel wsTrustCancel)
	{
	}

	public List<WSTrustCancel> getWSTrustCancelList()
	{
		return null;
	}

	public Locale getLocale() {
		return null;
	}

	/**
	 * Both setLocale variants discard their input, and getLocale stays null.
	 */
	public void setLocale(String language, String country) {
	}

	public void setLocale(Locale locale) {
	}

	public String getResourceid()
	{
		return null;
	}

	public void setResourceId(String resourceId) 
	{
	}

	public String getLoginRoleSystem()
	{
		return null;
	}

	public String getLoginRoleSystemName()
	{
		return null;
	}

	public String getLoginRoleDisplay()
	{
		return null;
	}

	/**
	 * The token is discarded, so getJWTToken returns null even after this call.
	 */
	public void setJWTToken(String base64JWTToken) {
	}

	public String getJWTToken() {
		return null;
	}

	public String getUserDN()
	{
		return null;
	}

	public void setTheme(String p_Theme) {
	}

	public String getEhrPortalTheme() {
		return null;
	}

	public byte[] getUserDto() {
		return null;
	}

}
