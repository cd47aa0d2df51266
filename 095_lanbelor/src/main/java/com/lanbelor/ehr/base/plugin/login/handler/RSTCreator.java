/*
 * Builds a WS-Trust RequestSecurityToken Issue request as a SOAP 1.2 message with a WS-Security
 * UsernameToken. The constructor checks an STSRequest and copies its credentials, claim dialect,
 * claims and optional expiry into fields, which buildRSTSoapRequest then reads. That method turns
 * each claim into a ClaimType, places the claims and timing data in a WSTrustContext, builds the
 * RST element and wraps it in a SOAP message. It then round-trips the message through a parsed DOM
 * Document to add the username token. Progress and errors are logged through the STLSoap passed
 * in, and main shows a sample call.
 */
package com.lanbelor.ehr.base.plugin.login.handler;

import com.lanbelor.ehr.base.plugin.login.data.STSClaim;
import com.lanbelor.ehr.base.plugin.login.data.STSRequest;
import com.lanbelor.saml.artifact.ClaimTypeContent;
import com.lanbelor.security.soap.wsse11.WSSE11SoapException;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurity;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.STLSoapMsgCreatorCallBack;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.wstrust.GeneralWSTrustException;
import com.lanbelor.wstrust.WSTClaimTSConstants;
import com.lanbelor.wstrust.WSTrustContext;
import com.lanbelor.wstrust.WSTrustRSTBuilder;
import com.lanbelor.wstrust.claims.ClaimType;
import com.lanbelor.wstrust.claims.ClaimTypeBuilder;
import com.lanbelor.wstrust.claims.ClaimValue;
import com.lanbelor.wstrust.claims.ClaimValueBuilder;
import com.lanbelor.wstrust.claims.ElgaClaims;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;

import org.joda.time.DateTime;
import org.opensaml.core.config.InitializationException;
import org.opensaml.core.config.InitializationService;
import org.opensaml.core.xml.XMLObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class RSTCreator {
  private STLSoap stl;
  private String username;
  private String password;
  private String claimDialect;
  private List<STSClaim> claimList;
  private DateTime expires;
  private String endpoint;

  /**
   * Username, password and claim dialect must be non-null and the claim list non-empty, or a plain
   * Exception is thrown. Expiry is optional, and endpointUrl is stored without any check.
   */
  public RSTCreator(STSRequest request, String endpointUrl, STLSoap stl) throws Exception {

    this.stl = stl;

    if (request.getUsername () != null) {
      this.username = request.getUsername ();
    } else {
      throw new Exception ("username value is null!");
    }

    if (request.getPassword () != null) {
      this.password = request.getPassword ();
    } else {
      throw new Exception ("password value is null!");
    }
    if (request.getClaimDialect () != null) {
      this.claimDialect = request.getClaimDialect ();
    } else {
      throw new Exception ("cliamDialect value is null!");
    }

    // Rejecting an empty list means the ElgaClaims built later always contains at least one claim.
    if (request.getClaims () != null && !request.getClaims ().isEmpty ()) {
      this.claimList = request.getClaims ();
    } else {
      throw new Exception ("claims values is null!");
    }

    if (request.getExpires () != null) {
      // The java.util.Date from the request becomes a Joda DateTime, because that is the type
      // WSTrustContext takes.
      this.expires = new DateTime (request.getExpires ());
    }
    this.endpoint = endpointUrl;
  }

  public SOAPMessage buildRSTSoapRequest() throws GeneralWSTrustException, SOAPException {
    SOAPMessage soapRequest = null;
    stl.debug ("begin building claims from STSClaim list. size=" + claimList.size ());
    List<XMLObject> claimTypeList = new ArrayList<> ();
    claimList.stream ().forEach (claim -> {
      stl.debug ("building claim with name=" + claim.getName ()
        + ", value=" + claim.getValue ()
        + ", dialect=" + this.claimDialect
        + ", dataType=" + claim.getDataType ());
      claimTypeList.add (createClaimType (new ClaimTypeContent (URI.create ("http://www.w3.org/2001/XMLSchema#" + claim.getDataType ()),
        URI.create (this.claimDialect + ":" + claim.getName ()), claim.getValue ())));
    });

    ElgaClaims elgaClaims = new ElgaClaims ();
    elgaClaims.getXMLObject ().addAll (claimTypeList);

    WSTrustContext wstCtx = new WSTrustContext ();
    wstCtx.setClaims (elgaClaims);

    DateTime created = DateTime.now ();
    // With no expiry in the request, the token request expires 30 minutes after this call.
    DateTime expiresDt = (this.expires != null) ? this.expires : DateTime.now ().plusMinutes (30);

    stl.debug ("created= " + created);
    wstCtx.setCreated (created);
    stl.debug ("expires= " + expiresDt);
    wstCtx.setExpires (expiresDt);
    wstCtx.setRequestType (WSTClaimTSConstants.URI_RequestTypeIssue);
    wstCtx.setDialect (this.claimDialect);
    wstCtx.setTokenType (URI.create ("http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLV2.0"));
    wstCtx.setAppliesTo (Arrays.asList (URI.create ("http://ihe.connectathon.XUA/X-ServiceProvider-IHE-Connectathon")));

    WSTrustRSTBuilder rstBuilder = new WSTrustRSTBuilder (wstCtx);
    Element rstElement = null;
    try {
      rstElement = rstBuilder.buildRequestSecurityToken ();
    } catch (GeneralWSTrustException e) {
      stl.error ("Error building RST", e);
      // The exception is logged and rethrown unchanged, so callers see the original
      // GeneralWSTrustException.
      throw e;
    }

    Document doc = rstElement.getOwnerDocument ();
    // The endpoint carries no security tokens. The UsernameToken is added afterwards by
    // WSSE11SoapSecurity.
    Element[] tokens = null;
    // The action is the WS-Trust Issue action, to match the request type set on the context.
    SoapParameter soapParameter = new SoapParameter (
            new SoapSecurityEndpoint (endpoint,
                    "SOAP 1.2 Protocol", tokens),
            "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue", null, null, null);

    try {
      soapRequest = new SoapMessageCreator(new STLSoapMsgCreatorCallBack(stl, true, null)).createSoap (soapParameter, doc);
    } catch (SOAPException e) {
      stl.error ("Error creating soap message", e);
      throw e;
    }

    try {
      // WSSE11SoapSecurity works on a DOM Document, so the message is serialized and parsed again
      // before the token is added.
      Document soapDoc = soapMessage2Document (soapRequest);
      WSSE11SoapSecurity wsse11SoapSecurity = new WSSE11SoapSecurity (soapDoc);
      stl.debug ("adding username=" + this.username + " and password");
      Document doc2 = wsse11SoapSecurity.addUsernameToken (this.username, this.password, true);

      DOMSource domSource = new DOMSource (doc2);
      // The secured document replaces the whole SOAP part. Calling saveChanges afterwards makes
      // SAAJ apply the new content to the message.
      soapRequest.getSOAPPart ().setContent (domSource);

      soapRequest.saveChanges ();
    } catch (SAXException | IOException | ParserConfigurationException | SOAPException | WSSE11SoapException e) {
      stl.error ("Error adding username token", e);
      // Every failure in this step is wrapped in a SOAPException that keeps the original cause.
      throw new SOAPException ("Error adding username token", e);
    }

    return soapRequest;
  }

  /**
   * Each claim gets its own ClaimType, holding a data type, a name and a ClaimValue element built
   * in a fixed namespace with prefix ts.
   */
  private static ClaimType createClaimType(ClaimTypeContent claimContent) {

    if (claimContent == null) {
      throw new IllegalArgumentException("claimContent can not be null!") ;
    }

    ClaimType ret = null ;

    ClaimTypeBuilder claimBuilder = new ClaimTypeBuilder() ;
    ret = claimBuilder.buildObject() ;
    ret.setDataType(claimContent.getClaimDataType());
    ret.setName(claimContent.getClaimName());

    ClaimValueBuilder claimValueBuilder = new ClaimValueBuilder() ;
    
    ClaimValue claimValue = claimValueBuilder.buildObject("urn:tiani-spirit:ts", "ClaimValue", "ts") ;
    claimValue.setValue(claimContent.getValue());

    ret.setValue(claimValue);

    return ret ;
  }

  /**
   * Namespace awareness is needed because the default factory is not namespace-aware, and the SOAP
   * and WS-Security elements are found by namespace.
   */
  private Document soapMessage2Document (SOAPMessage soap)
                                          throws SAXException, IOException, ParserConfigurationException, SOAPException {
      // Convert SOAPMessage to a byte array
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      soap.writeTo(baos);
      
      // Create a DocumentBuilderFactory
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      // SOAP messages carry no DTD; refuse one to keep external entities out
      dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

      // Create a DocumentBuilder and parse the byte array into a Document
      return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(baos.toByteArray()));
  }

  public static void main (String[] args) {
    try {
      // OpenSAML has to be initialized before any XML object builder is used. If this fails, the
      // trace is printed and the run continues anyway.
      InitializationService.initialize();
    } catch (InitializationException e1) {
      e1.printStackTrace();
    }

    STSRequest stsRequest = new STSRequest();
    stsRequest.setUsername("JaneDoe");
    stsRequest.setPassword("<password>");
    stsRequest.setClaimDialect("urn:lpres:2019:claims");
    
    Instant dateInstant = new Date().toInstant();
    // The requested expiry is 600 seconds, that is 10 minutes, from now, which replaces the
    // 30-minute default.
    dateInstant = dateInstant.plusSeconds(600);
    stsRequest.setExpires(new Date(dateInstant.toEpochMilli()));

    // Five claims are built. Each gets the dialect as a prefix to its name and an XML Schema type
    // taken from its data type.
    List<STSClaim> claims = new ArrayList<>();
    
    STSClaim stsClaim = new STSClaim();
    stsClaim.setName("requested-subject-id");
    stsClaim.setDataType("string");
    stsClaim.setValue("JaneDoe");
    claims.add(stsClaim);
    
    stsClaim = new STSClaim();
    stsClaim.setName("requested-organization-id");
    stsClaim.setDataType("anyURI");
    stsClaim.setValue("urn:1.2.3");
    claims.add(stsClaim);
    
    stsClaim = new STSClaim();
    stsClaim.setName("requested-organization");
    stsClaim.setDataType("string");
    stsClaim.setValue("Example Org");
    claims.add(stsClaim);
    
    stsClaim = new STSClaim();
    stsClaim.setName("requested-role");
    stsClaim.setDataType("string");
    stsClaim.setValue("Administrator");
    claims.add(stsClaim);
    
    stsClaim = new STSClaim();
    stsClaim.setName("requested-purpose-of-use");
    stsClaim.setDataType("string");
    stsClaim.setValue("TREATMENT");
    claims.add(stsClaim);

    stsRequest.setClaims(claims);

    SOAPMessage soapMessage = null;
    STLSoap stl = new STLSoapSysOut ();
    try {
      // If building fails, the trace is printed and soapMessage keeps its null value.
      soapMessage = new RSTCreator(stsRequest, "https://localhost:8443/SpiritSTS/RST", stl).buildRSTSoapRequest();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The built request is handed to the console logger under the label RST.
    stl.addSoapRequest (soapMessage, "RST");
    
  }
}
