/*
 * Wraps a user handed over as a client DTO carrying a Base64 SAML identity assertion, and answers
 * the EHR user interface from the DTO and that assertion. The constructor decodes and parses the
 * assertion once and reads the login role from it; organisation, name and ID getters read the DTO.
 * Assertion getters send either the identity assertion alone or, once a SAMLAssertionContainer has
 * been set, the container's assertions, with a configurable fallback to the identity assertion.
 * Audit names and the assertion's expiry time are worked out on first use and kept in fields for
 * later calls.
 */
package com.lanbelor.ehr.base.plugin.login.handler;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.interfaces.WSTrustCancel;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xml.reader.XmlReader;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SamlAssertionUserImpl implements EhrBaseUser
    {
    private String theme = null;
    private LdapConnection ldapConnection = null;

    private Locale                                  locale                  = null;

    private SAMLAssertionContainer                  assertionContainer      = null;

    /**
     * Collects every non-null WSTrustCancel passed to addWSTrustCancel; the getter returns this
     * same list, not a copy.
     */
    private List<WSTrustCancel>                     wsTrustCancelList       = new ArrayList<WSTrustCancel> ();

    private String                                  resourceId              = null;

    private SpiritUserClientDto                     user                    = null;

    /**
     * When false, isUserValid only checks that a user is present and skips the expiry check.
     */
    private boolean                                 validateAssertionExpiration = false;

    /**
     * Root element of the parsed identity assertion; stays null when decoding or parsing fails in
     * the constructor, which sends the assertion getters down their no-assertion branches.
     */
    private Element                                 identityAssertion       = null;

    /**
     * Cached result of getUserAuditName, filled on the first call that has an assertion.
     */
    private String                                  auditUserName           = null;

    private String                                  auditUserID             = null;

    /**
     * The three role fields keep "unknown" unless getAssertionData finds exactly one HL7 Role in a
     * subject-role attribute.
     */
    private String                                  loginRoleSystem         = "unknown";

    private String                                  loginRoleSystemName     = "unknown";

    private String                                  loginRoleDisplay        = "unknown";

    private String                                  jwtToken                = null;

    public SamlAssertionUserImpl(SpiritUserClientDto user)
        {
        this(user, false);
        }

    public SamlAssertionUserImpl(SpiritUserClientDto user, boolean validateAssertionExpiration)
        {
        this.user = user;
        this.validateAssertionExpiration = validateAssertionExpiration;
        try
            {
            // Decode, parse and take the root in one chain; a failure at any step is printed and
            // swallowed, so the object still builds with the role fields at their defaults.
            identityAssertion = new XmlReader().read(Base64.getDecoder().decode(user.getBase64IdentityAssertion())).getDocumentElement();
            // Runs only after identityAssertion is set, because it reads the assertion through
            // getIdentityAssertion.
            getAssertionData();
            }
        catch (Exception e)
            {
            e.printStackTrace();
            }
        }

    private void getAssertionData()
        {
        Element assertionElement = getIdentityAssertion();
        if (assertionElement != null)
            {
            // Searches the whole assertion by SAML 2.0 namespace, so Attribute elements at any
            // depth are found.
            NodeList attributeList = assertionElement.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Attribute");
            if (attributeList != null)
                {
                int nodes = attributeList.getLength();
                for (int i = 0; i < nodes; i++)
                    {
                    Element attributeElement = (Element) attributeList.item(i);
                    String attributeName = attributeElement.getAttribute("Name");
                    // Only the XACML subject-role attribute is used; if several such attributes
                    // each hold one Role, the last one read wins.
                    if (attributeName != null && attributeName.equals("urn:oasis:names:tc:xacml:2.0:subject:role"))
                        {
                        NodeList roleList = attributeElement.getElementsByTagNameNS("urn:hl7-org:v3", "Role");
                        // Roles are copied only when exactly one Role element is present; zero or
                        // several leave the previous values untouched.
                        if (roleList != null && roleList.getLength() == 1)
                            {
                            loginRoleSystem = ((Element) roleList.item(0)).getAttribute("codeSystem");
                            loginRoleSystemName = ((Element) roleList.item(0)).getAttribute("codeSystemName");
                            loginRoleDisplay = ((Element) roleList.item(0)).getAttribute("displayName");
                            }
                        }
                    }
                }
            }
        }

    public String getUserDN()
        {
        return null;
        }

    public byte[][] getJpegPhotoBinary()
        {
        return null;
        }

    public String getLoginOrganisationDN()
        {
        return user.getLoginOrganisation().getOrganisationDN();
        }

    public String getLoginOrganisationName()
        {
        return user.getLoginOrganisation().getOrganisationName();
        }

    public String getLoginOrganisationOID()
        {
        return user.getLoginOrganisation().getOid();
        }

    public String getLoginOrganisationGDA()
        {
        return user.getLoginOrganisation().getGdaID();
        }

    @Override
    public String getLoginOrganisationXON()
        {
        return user.getLoginOrganisation().getXONFormat();
        }

    public String getHomeCommunityID()
        {
        return user.getLoginOrganisation().getHomeCommunityID();
        }

    @Override
    public String getLoginRole()
        {
        return user.getLoginRole();
        }

    @Override
    public String getApplicationName()
        {
        return user.getLoginApplication();
        }

    @Override
    public Element getIdentityAssertion()
        {
        return identityAssertion;
        }

    @Override
    public Element[] getAllAssertions(STLSoap log) throws Exception
        {
        Element[] tokens = null;
        // Checked before anything else, so while this config flag is set no assertions are
        // returned even when a container or identity assertion exists.
        boolean ignoreUsrAssertions = EhrApplication.getInstance().getMultiEBPCfg().isIgnoreUsrAssertions();
        if (ignoreUsrAssertions)
            {
            log.warn("SamlAssertionUserImpl.getAllAssertions: ignoreUsrAssertions=TRUE --> not returning Assertions !!!!!!!!");
            return null;
            }
        // With no container the identity assertion alone is sent; with a container its list is
        // used and the identity assertion is not added; with neither the result stays null.
        if (getSAMLAssertionContainer() == null && getIdentityAssertion() != null)
            {
            tokens = new Element[1];
            tokens[0] = getIdentityAssertion();
            }
        else if (assertionContainer != null)
            {
            List<Element> assertionList = assertionContainer.listAsElement();
            if (assertionList != null)
                {
                // An empty container list gives an empty array here, not null.
                tokens = assertionList.toArray(new Element[0]);
                }
            }
        return tokens;
        }

    public Element[] getAssertionsForWSE(WSE webServiceEndpoint, STLSoap log) throws Exception
        {
        Element[] tokens = null;
        // Every startPart is matched by stopActPart in the finally block, including on the early
        // return below and on exceptions.
        log.startPart(getClass(), "getAssertionsForWSE");
        try
            {
            boolean fallbackIdentityAssertion = EhrApplication.getInstance().getMultiEBPCfg().isFallbackIdentityAssertion();
            log.info("fallbackIdentityAssertion enabled: " + fallbackIdentityAssertion);
            // Neither source exists, so null is returned right away and the fallback below is
            // never reached.
            if (getSAMLAssertionContainer() == null && getIdentityAssertion() == null)
                {
                log.info("no SAMLAssertionContainer and no IdentityAssertion");
                log.info("return no assertions");
                return null;
                }
            if (getSAMLAssertionContainer() == null && getIdentityAssertion() != null)
                {
                // Es gibt keinen SAMLAssertionContainer, jedoch eine Id-Assertion
                log.info("no SAMLAssertionContainer but IdentityAssertion");
                log.info("return IdentityAssertion of user");
                tokens = new Element[1];
                tokens[0] = getIdentityAssertion();
                }
            else
                {
                // Es gibt einen SAMLAssertionContainer, diesen versuchen zu nutzen
                log.info("try to get assertions via WSE");
                // The container picks the assertions that fit this endpoint; a null or empty
                // answer leaves tokens null for the fallback check.
                List<WrappedSAMLAssertion> assertionList = getSAMLAssertionContainer().assertions4WSE(webServiceEndpoint, log);

                if (assertionList != null && !assertionList.isEmpty())
                    {
                    tokens = WrappedSAMLAssertion.toElementArray(assertionList);
                    }
                else
                    {
                    log.info("got no assertions from WSE");
                    }
                }
            // Fallback applies only when the container gave nothing, the config allows it and an
            // identity assertion exists; example: container set, endpoint matches no assertion,
            // flag true, so the result is the identity assertion alone.
            if (tokens == null && fallbackIdentityAssertion && getIdentityAssertion() != null)
                {
                log.info("fallback to IdentityAssertion of user");
                log.info("return IdentityAssertion of user");
                tokens = new Element[1];
                tokens[0] = getIdentityAssertion();
                }
            }
        finally
            {
            log.stopActPart();
            }
        return tokens;
        }

    /**
     * Same choice of source as getAssertionsForWSE but returns the wrapped objects and has no
     * fallback, so an empty or null container answer is passed on as is.
     */
    public List<WrappedSAMLAssertion> getWrappedSamlAssertionListForWSE(WSE webServiceEndpoint, STLSoap log) throws Exception
        {
        Element[] tokens = null;
        List<WrappedSAMLAssertion> assertionList = new ArrayList<WrappedSAMLAssertion> ();
        if (getSAMLAssertionContainer() == null && getIdentityAssertion() == null)
            {
            // Es gibt keinen SAMLAssertionContainer und es existiert keine Id-Assertion
            return null;
            }
        if (getSAMLAssertionContainer() == null && getIdentityAssertion() != null)
            {
            // Es gibt keinen SAMLAssertionContainer, jedoch eine Id-Assertion
            assertionList.add(new WrappedSAMLAssertion(getIdentityAssertion(), log));
            }
        else
            {
            // Es gibt einen SAMLAssertionContainer, diesen versuchen zu nutzen
            assertionList = getSAMLAssertionContainer().assertions4WSE(webServiceEndpoint, log);
            }
        return assertionList;
        }

    @Override
    public void setSAMLAssertionContainer(SAMLAssertionContainer assertionContainer)
        {
        this.assertionContainer = assertionContainer;
        }

    @Override
    public SAMLAssertionContainer getSAMLAssertionContainer()
        {
        return assertionContainer;
        }

    @Override
    public void addWSTrustCancel(WSTrustCancel wsTrustCancel)
        {
        if (wsTrustCancel != null)
            {
            wsTrustCancelList.add(wsTrustCancel);
            }
        }

    public List<WSTrustCancel> getWSTrustCancelList()
        {
        return wsTrustCancelList;
        }

    /**
     * Joins the first title, surname and given name, each skipped when its array is null or empty,
     * with single spaces; example: no title, surname "B", given name "A" gives "B A"; with all
     * three missing it returns an empty string.
     */
    public String getUserFullName()
        {
        String fullName = "";
        if (user.getTitle() != null && user.getTitle().length != 0)
            {
            fullName += user.getTitle()[0] + " ";
            }
        if (user.getSurname() != null && user.getSurname().length != 0)
            {
            fullName += user.getSurname()[0] + " ";
            }
        if (user.getGivenName() != null && user.getGivenName().length != 0)
            {
            fullName += user.getGivenName()[0];
            }
        return fullName.trim();
        }

    public String getUserCommonName()
        {
        return user.getCommomName();
        }

    public String getUserID()
        {
        // Returns only the first uid entry of the DTO.
        return user.getUid()[0];
        }

    /**
     * @see com.lanbelor.ehr.base.interfaces.EhrBaseUser#getUserXCN()
     */
    @Override
    public String getUserXCN()
        {
        return user.getXCNFormat();
        }

    /**
     * Builds "NameID@Issuer" from the identity assertion, e.g. NameID "u1" and issuer "sts1" give
     * "u1@sts1"; without an assertion the full name is returned and nothing is cached.
     */
    @Override
    public String getUserAuditName() throws EhrException
        {
        Element assertionElement = getIdentityAssertion();
        if (assertionElement == null)
            {
            return getUserFullName();
            }
        // Cached value is returned without parsing the assertion again.
        if (auditUserName != null)
            {
            return auditUserName;
            }
        try
            {
            Assertion assertion = (Assertion) SAML2Utilities.fromElement(assertionElement);
            String sts = assertion.getIssuer().getValue();
            String userName = assertion.getSubject().getNameID().getValue();
            auditUserName = userName + "@" + sts;
            return auditUserName;
            }
        catch (Exception exception)
            {
            // Any parsing or navigation failure, such as a missing issuer or subject, is wrapped
            // in an EhrException.
            throw new EhrException(new EhrExceptionCode(), exception);
            }
        }

    /**
     * @see com.lanbelor.ehr.base.interfaces.EhrBaseUser#getUserAuditID()
     */
    @Override
    public String getUserAuditID() throws EhrException
        {
        Element assertionElement = getIdentityAssertion();
        if (assertionElement == null)
            {
            return getUserFullName();
            }
        if (auditUserID != null)
            {
            return auditUserID;
            }
        try
            {
            Assertion assertion = (Assertion) SAML2Utilities.fromElement(assertionElement);
            // The field is set before the organisation is appended, so it is assigned the final
            // combined value before being returned.
            auditUserID = SAML2Utilities.getXSPASubject(assertion);
            if (getLoginOrganisationName() != null && !getLoginOrganisationName().isEmpty())
                {
                auditUserID = auditUserID + "@" + getLoginOrganisationName();
                }
            return auditUserID;
            }
        catch (Exception exception)
            {
            throw new EhrException(new EhrExceptionCode(), exception);
            }
        }

    public boolean isTransactionPermitted(int transactionID, Object paramter)
        {
        return false;
        }

    /**
     * Expiry time of the identity assertion in epoch milliseconds; 0 means not yet read or no
     * usable value, in which case the next call reads the assertion again.
     */
    private long notOnOrAfter = 0;

    @Override
    public boolean isUserValid(STL t) throws EhrException
        {
        if (user == null)
            {
            throw new EhrException(EhrExceptionCode.LOGIN, "USER_IS_NULL");
            }
        if (validateAssertionExpiration) // Ablauf der Id-Assertion prüfen
            {
            try
                {
                Element assertion = getIdentityAssertion();
                // The Conditions element is parsed only while notOnOrAfter is still 0, so after
                // one successful read later calls just compare times.
                if (assertion != null && notOnOrAfter == 0)
                    {
                    NodeList Conditions = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Conditions");
                    if (Conditions != null)
                        {
                        // Exactly one Conditions element is required; none or several leave
                        // notOnOrAfter at 0 and the user counts as valid.
                        if (Conditions.getLength() == 1)
                            {
                            String NotOnOrAfter = ((Element) Conditions.item(0)).getAttribute("NotOnOrAfter");
                            if (NotOnOrAfter != null && NotOnOrAfter.length() != 0)
                                {
                                try
                                    {
                                    notOnOrAfter = parseNotOnOrAfter(NotOnOrAfter);
                                    }
                                catch (ParseException e)
                                    {
                                    e.printStackTrace();
                                    t.info("Assertion NotOnOrAfter not readable: " + NotOnOrAfter);
                                    // An unreadable timestamp makes the user invalid rather than
                                    // throwing.
                                    return false;
                                    }
                                }
                            }
                        }
                    }
                // No expiry found means no limit, so the user is valid.
                if (notOnOrAfter == 0)
                    return true;
                GregorianCalendar gc = new GregorianCalendar();
                gc.setTimeZone(TimeZone.getTimeZone("UTC"));
                long now = gc.getTimeInMillis();
                // Equal times count as valid; example: notOnOrAfter 1000 and now 1000 gives true,
                // now 1001 gives false and logs the timeout.
                if (notOnOrAfter >= now)
                    return true;
                t.info("Assertion timeout " + notOnOrAfter + " < " + now);
                return false;
                }
            catch (Exception e)
                {
                e.printStackTrace();
                return false;
                }
            }
        return true;
        }

    /**
     * Parses a timestamp to epoch milliseconds, first with the fixed millisecond pattern in UTC,
     * then as an XML Schema dateTime.
     */
    private static long parseNotOnOrAfter(String value) throws ParseException
        {
        // A new SimpleDateFormat per call, since instances of that class keep internal state while
        // parsing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try
            {
            // parse(String) reads from the start and may stop before the end, so a value needing
            // no text after the milliseconds succeeds here; a value without a fractional part,
            // e.g. ending in seconds and "Z", fails and goes to the second form.
            return sdf.parse(value).getTime();
            }
        catch (ParseException e)
            {
            try
                {
                // The XML dateTime form accepts optional fractions and zone designators; UTC is
                // the zone applied when the value carries none.
                return DatatypeFactory.newInstance().newXMLGregorianCalendar(value.trim())
                        .toGregorianCalendar(TimeZone.getTimeZone("UTC"), null, null).getTimeInMillis();
                }
            catch (DatatypeConfigurationException | IllegalArgumentException e2)
                {
                // When both forms fail the first ParseException is rethrown, so callers see the
                // error for the fixed pattern.
                throw e;
                }
            }
        }

    public void setLocale(String language, String country)
        {
        // A null country gives a language-only Locale; language itself is passed on unchecked.
        if (country != null)
            {
            locale = new Locale(language, country);
            }
        else
            {
            locale = new Locale(language);
            }
        }

    public void setLocale(Locale locale)
        {
        this.locale = locale;
        }

    public Locale getLocale()
        {
        return locale;
        }

    public SpiritUserClientDto getUser()
        {
        return user;
        }

    @Override
    public String toString()
        {
        // String concatenation prints "null" rather than throwing when no user is set.
        return "" + user;
        }

    public void setApplicationName(String application_name)
        {
        // nix!
        }

    public String getResourceid()
        {
        return resourceId;
        }

    public void setResourceId(String resourceId)
        {
        this.resourceId = resourceId;
        }

    @Override
    public String getLoginRoleSystem()
        {
        return loginRoleSystem;
        }

    @Override
    public String getLoginRoleSystemName()
        {
        return loginRoleSystemName;
        }

    @Override
    public String getLoginRoleDisplay()
        {
        return loginRoleDisplay;
        }

    public void setJWTToken(String base64JWTToken)
        {
        this.jwtToken = base64JWTToken;
        }

    public String getJWTToken()
        {
        return jwtToken;
        }

        public void setTheme(String theme)
        {
        this.theme = theme;
        }

    public String getEhrPortalTheme()
        {
        return theme;
        }

    /**
     * The user's LDAP connection (the directory of the log-in plugin), where it has one.
     */
    public void setLdapConnection(LdapConnection ldapConnection)
        {
        this.ldapConnection = ldapConnection;
        }

    /**
     * The assertion user is not handed to the other members of the cluster (no transfer object).
     */
    public byte[] getUserDto()
        {
        return null;
        }

    }
