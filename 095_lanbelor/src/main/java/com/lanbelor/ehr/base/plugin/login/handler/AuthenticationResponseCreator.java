/*
 * Wraps a SAML 2.0 assertion in a SAML 2.0 Response, using OpenSAML builders taken from the global
 * builder factory, so OpenSAML must be initialized before any method runs. Each response gets
 * fixed ID, InResponseTo, Destination and Issuer values, the current time and a Success status,
 * and then exactly one assertion is added. createAuthenticationResponse takes its assertion as
 * base64 text from the request and returns the whole response as base64 text. The two
 * createSAMLIDAResponse overloads instead build an identity assertion with BeSAssertions, using a
 * key and certificate from a keystore entry in the application's configuration, and return the
 * marshalled DOM element.
 */
package com.lanbelor.ehr.base.plugin.login.handler;

import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationResponseCreationRequest;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.assertion.builders.BeSAssertions;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.xml.reader.XmlReader;

import java.io.FileInputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;

import net.shibboleth.utilities.java.support.xml.SerializeSupport;

import org.joda.time.DateTime;
import org.opensaml.core.xml.XMLObjectBuilderFactory;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.saml.saml2.core.Status;
import org.opensaml.saml.saml2.core.StatusCode;
import org.opensaml.saml.saml2.core.impl.IssuerBuilder;
import org.opensaml.saml.saml2.core.impl.ResponseBuilder;
import org.opensaml.saml.saml2.core.impl.StatusBuilder;
import org.opensaml.saml.saml2.core.impl.StatusCodeBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AuthenticationResponseCreator {
  private PrivateKey privateKey = null;
  private X509Certificate certificate = null;

  public static void main (String[] _args) throws Exception {
    new XmlReader ().read (new FileInputStream ("C:\\Users\\Jane Doe\\Desktop\\assertionUtf16.xml"));
  }

  public AuthenticationResponseCreator (PrivateKey _privateKey, X509Certificate _certificate) {
    privateKey = _privateKey;
    certificate = _certificate;
  }

  public String createAuthenticationResponse (AuthenticationResponseCreationRequest _request) throws Exception {
    // The factory comes from OpenSAML's global registry, so it only holds builders once OpenSAML
    // has been initialized, as RSTCreator.main does.
    XMLObjectBuilderFactory bf = XMLObjectProviderRegistrySupport.getBuilderFactory ();
    // getBuilder is looked up by element QName and returns a generic builder, hence the unchecked
    // cast to the concrete Response builder.
    @SuppressWarnings ("unchecked") ResponseBuilder rb = (ResponseBuilder) bf.getBuilder (Response.DEFAULT_ELEMENT_NAME);
    Response response = rb.buildObject ();

    // ID
    response.setID ("ID");

    // InResponseTo
    response.setInResponseTo ("InResponseTo");

    // Version
    response.setVersion (SAMLVersion.VERSION_20);

    // IssueInstant
    response.setIssueInstant (new DateTime ());

    // Destination
    response.setDestination ("https://sp.example.com/SAML2/SSO/POST");

    // Issuer
    @SuppressWarnings ("unchecked") IssuerBuilder ib = (IssuerBuilder) bf.getBuilder (Issuer.DEFAULT_ELEMENT_NAME);
    Issuer i = ib.buildObject ();
    // The Issuer is attached by reference, so setting its value after attaching it still ends up
    // in the response.
    response.setIssuer (i);
    i.setValue ("https://idp.example.org/SAML2");

    // Status
    @SuppressWarnings ("unchecked") StatusBuilder sb = (StatusBuilder) bf.getBuilder (Status.DEFAULT_ELEMENT_NAME);
    Status status = sb.buildObject ();

    @SuppressWarnings ("unchecked") StatusCodeBuilder scb = (StatusCodeBuilder) bf.getBuilder (StatusCode.DEFAULT_ELEMENT_NAME);
    // The status code is built here, but the Status itself is only attached to the response after
    // the assertion has been parsed.
    StatusCode sc = scb.buildObject ();
    status.setStatusCode (sc);
    sc.setValue ("urn:oasis:names:tc:SAML:2.0:status:Success");

    // Assertion
    // the parser takes the encoding from the bytes (UTF-16 or UTF-8)
    Document assertionDocument = new XmlReader ().read (Base64.getDecoder ().decode (_request.getAssertionBase64 ()));
    // The unmarshalled root is cast to Assertion, so input whose root is not a SAML assertion
    // fails here with ClassCastException.
    Assertion assertion = (Assertion) SAML2Utilities.fromElement (assertionDocument.getDocumentElement ());

    response.setStatus (status);
    // getAssertions returns the response's own list, so adding to it embeds the assertion directly
    // and needs no setter.
    response.getAssertions ().add (assertion);

    // Output
    return org.apache.commons.codec.binary.Base64.encodeBase64String (SerializeSupport.nodeToString (SAML2Utilities.toElement (response)).getBytes ());
  }

  /**
   * Every call loads the named application's configuration and creates a fresh BeSAssertions
   * instance, so nothing is shared between calls.
   */
  public org.w3c.dom.Element createSAMLIDAResponse (String _applicationName) throws Exception {
    SusiCfg cfg = new SUSICfgAccess (_applicationName).cs ();
    // The key and certificate passed to the assertion builder below both come from this one
    // keystore entry.
    KeyStoreCfg keyStore = cfg.<KeyStoreCfg>filter ().findObject ("TokenIssuerKeyStoreMassi", true);
    BeSAssertions besAssUtil = new BeSAssertions ();

    java.util.LinkedList<java.lang.String> audiences = new java.util.LinkedList<> ();
    // The assertion gets a single audience.
    audiences.add ("audiencea");

    // The assertion's validity runs from now to two hours later. Each DateTime is created
    // separately, so its start and issue times can differ by a few milliseconds.
    besAssUtil.createBRZ_IdentityAssertion ("Issuer Name", new org.joda.time.DateTime (), keyStore.keyStoreAliasKey (), keyStore.keyStoreAliasCertificate (),
                                            "Subject Name", new org.joda.time.DateTime (), new org.joda.time.DateTime ().plusHours (2), audiences,
                                            "Admin",
                                            "Role CodeSystem",
                                            "1234",
                                            "1000",
                                            "Admin Org",
                                            null, // No HCP role
                                            "The admin 1", // Name of admin
                                            new java.net.URI ("urn:oasis:names:tc:SAML:2.0:ac.classes:x509"));

    besAssUtil.getAsDocument ().getDocumentElement ();

    XMLObjectBuilderFactory bf = org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport.getBuilderFactory ();
    @SuppressWarnings ("unchecked")
    ResponseBuilder rb = (ResponseBuilder) bf.getBuilder (Response.DEFAULT_ELEMENT_NAME);
    Response r = rb.buildObject ();

    // ID
    r.setID ("identifier_2");

    // InResponseTo
    r.setInResponseTo ("identifier_1");

    // Version
    r.setVersion (SAMLVersion.VERSION_20);

    // IssueInstant
    r.setIssueInstant (new DateTime ());

    // Destination
    r.setDestination ("https://sp.example.com/SAML2/SSO/POST");

    // Issuer
    @SuppressWarnings ("unchecked")
    IssuerBuilder ib = (IssuerBuilder) bf.getBuilder (Issuer.DEFAULT_ELEMENT_NAME);
    Issuer i = ib.buildObject ();
    r.setIssuer (i);
    i.setValue ("https://idp.example.org/SAML2");

    // Status
    @SuppressWarnings ("unchecked")
    StatusBuilder sb = (StatusBuilder) bf.getBuilder (Status.DEFAULT_ELEMENT_NAME);
    Status s = sb.buildObject ();
    @SuppressWarnings ("unchecked")
    org.opensaml.saml.saml2.core.impl.StatusCodeBuilder scb = (org.opensaml.saml.saml2.core.impl.StatusCodeBuilder) bf.getBuilder (StatusCode.DEFAULT_ELEMENT_NAME);
    org.opensaml.saml.saml2.core.StatusCode sc = scb.buildObject ();
    s.setStatusCode (sc);
    sc.setValue ("urn:oasis:names:tc:SAML:2.0:status:Success");

    r.setStatus (s);
    // getAsAssertion returns what createBRZ_IdentityAssertion built on this same instance, so that
    // call has to come first.
    r.getAssertions ().add (besAssUtil.getAsAssertion ());

    // Unlike createAuthenticationResponse, this returns the marshalled DOM element, not serialized
    // or base64 text.
    Element respElement = SAML2Utilities.toElement (r);
    return respElement;
  }

  /**
   * Runs the same steps as the overload above, with the application name fixed to EhrBaseTestApp.
   */
  public org.w3c.dom.Element createSAMLIDAResponse () throws Exception {
    SusiCfg cfg = new SUSICfgAccess ("EhrBaseTestApp").cs ();
    KeyStoreCfg keyStore = cfg.<KeyStoreCfg>filter ().findObject ("TokenIssuerKeyStoreMassi", true);
    BeSAssertions besAssUtil = new BeSAssertions ();

    java.util.LinkedList<java.lang.String> audiences = new java.util.LinkedList<> ();
    audiences.add ("audiencea");

    besAssUtil.createBRZ_IdentityAssertion ("Issuer Name", new org.joda.time.DateTime (), keyStore.keyStoreAliasKey (), keyStore.keyStoreAliasCertificate (),
                                            "Subject Name", new org.joda.time.DateTime (), new org.joda.time.DateTime ().plusHours (2), audiences,
                                            "Admin",
                                            "Role CodeSystem",
                                            "1234",
                                            "1000",
                                            "Admin Org",
                                            null, // No HCP role
                                            "The admin 1", // Name of admin
                                            new java.net.URI ("urn:oasis:names:tc:SAML:2.0:ac.classes:x509"));

    besAssUtil.getAsDocument ().getDocumentElement ();

    XMLObjectBuilderFactory bf = org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport.getBuilderFactory ();
    @SuppressWarnings ("unchecked")
    ResponseBuilder rb = (ResponseBuilder) bf.getBuilder (Response.DEFAULT_ELEMENT_NAME);
    Response r = rb.buildObject ();

    // ID
    r.setID ("identifier_2");

    // InResponseTo
    r.setInResponseTo ("identifier_1");

    // Version
    r.setVersion (SAMLVersion.VERSION_20);

    // IssueInstant
    r.setIssueInstant (new DateTime ());

    // Destination
    r.setDestination ("https://sp.example.com/SAML2/SSO/POST");

    // Issuer
    @SuppressWarnings ("unchecked")
    IssuerBuilder ib = (IssuerBuilder) bf.getBuilder (Issuer.DEFAULT_ELEMENT_NAME);
    Issuer i = ib.buildObject ();
    r.setIssuer (i);
    i.setValue ("https://idp.example.org/SAML2");

    // Status
    @SuppressWarnings ("unchecked")
    StatusBuilder sb = (StatusBuilder) bf.getBuilder (Status.DEFAULT_ELEMENT_NAME);
    Status s = sb.buildObject ();
    @SuppressWarnings ("unchecked")
    org.opensaml.saml.saml2.core.impl.StatusCodeBuilder scb = (org.opensaml.saml.saml2.core.impl.StatusCodeBuilder) bf.getBuilder (StatusCode.DEFAULT_ELEMENT_NAME);
    org.opensaml.saml.saml2.core.StatusCode sc = scb.buildObject ();
    s.setStatusCode (sc);
    sc.setValue ("urn:oasis:names:tc:SAML:2.0:status:Success");

    r.setStatus (s);
    // The assertion is added only after the Status is set. Order doesn't matter here, because both
    // go into separate parts of the response.
    r.getAssertions ().add (besAssUtil.getAsAssertion ());

    Element respElement = SAML2Utilities.toElement (r);
    return respElement;
  }
}
