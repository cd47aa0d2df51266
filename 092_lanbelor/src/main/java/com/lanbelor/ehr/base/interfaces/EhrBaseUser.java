/*
 * Defines what the rest of the system reads about a logged-in user: identity and audit names,
 * login organisation and role, photos, SAML assertions, WS-Trust cancels, locale and theme, a
 * serialized transfer object, a resource id and a JWT token. Three default methods supply
 * fallbacks. Two of them return null, and setWSTrustCancel delegates to addWSTrustCancel, so
 * implementations need not override any of the three.
 */
package com.lanbelor.ehr.base.interfaces;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;

import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

public interface EhrBaseUser
{							
	public void setApplicationName(String p_ApplicationName);
	public String getApplicationName();
	
	public boolean isUserValid(STL p_Stl) throws EhrException;
	public String getUserID();
	public String getUserDN();
	public String getUserFullName();
	public String getUserCommonName();
	public String getUserXCN();
	
	/**
	 * Unlike the other identity getters, the audit name and ID can fail with EhrException, so
	 * callers must handle that case.
	 */
	public String getUserAuditName() throws EhrException;
	public String getUserAuditID() throws EhrException;
	
	public String getLoginOrganisationDN();	
	public String getLoginOrganisationName();
	public String getLoginOrganisationOID();
	/**
	 * Returns null unless an implementation overrides it, so callers must treat a missing GDA as a
	 * normal result.
	 */
	public default String getLoginOrganisationGDA()
	{
		return null;
	}
	public String getLoginOrganisationXON();

	/**
	 * Also null by default, the same as the GDA fallback above.
	 */
	public default String getHomeCommunityID() {
		return null;
	}
		
	public String getLoginRole();
	public String getLoginRoleSystem();
	public String getLoginRoleSystemName();
	public String getLoginRoleDisplay();
	
	/**
	 * Each element holds the bytes of one JPEG image. LoaderServlet._loadUsrPhoto treats a null or
	 * empty array as no photo; otherwise it writes the element chosen by the photoIndex parameter.
	 */
	public byte[][] getJpegPhotoBinary();
	
	/**
		Returns the Identity Assertion of the user
		@return the DOM element with the Identity Assertion	
	 */
	public Element getIdentityAssertion();
	
	public Element[] getAssertionsForWSE(WSE p_WSE, STLSoap p_STL) throws Exception;
	public List<WrappedSAMLAssertion> getWrappedSamlAssertionListForWSE(WSE p_WSE, STLSoap p_STL) throws Exception;
	public Element[] getAllAssertions(STLSoap p_STL) throws Exception;

	public void setSAMLAssertionContainer(SAMLAssertionContainer p_AssertionContainer);
	public SAMLAssertionContainer getSAMLAssertionContainer();
		
	public void addWSTrustCancel(WSTrustCancel p_WSTrustCancel);
	public List<WSTrustCancel> getWSTrustCancelList();

	/**
	 * Keeps the cancel of a WS-Trust assertion issued for the user (its log-out cancels it).
	 */
	public default void setWSTrustCancel(WSTrustCancel p_WSTrustCancel) {
		// Appends rather than replaces, so cancels added earlier stay in getWSTrustCancelList.
		addWSTrustCancel(p_WSTrustCancel);
	}
	
	public Locale getLocale();
	public void setLocale(String p_Language, String p_Country);
	public void setLocale(Locale p_Locale);

	public void setTheme(String p_Theme);
	public String getEhrPortalTheme();

	// the user's transfer object (serialized), sent to the other members of the cluster
	public byte[] getUserDto();
	
	public String getResourceid();
	public void setResourceId(String p_Resourceid);

	// JWT token for api authentication
	public void setJWTToken(String p_JWTToken);
	public String getJWTToken();
}
