/*
 * Server side of the template RPC service: lists the token issuer configuration keys and, for a
 * chosen key and secret, issues a SAML assertion wrapped in a signed-off-as-success SAML 2.0
 * Response. Both methods read the "TokenClient" configuration afresh on each call and record their
 * steps as nested log parts on an STL object from one shared factory. The login method checks the
 * secret against the issuer's "secrets" entries, builds an assertion through TokenIssuerUtil,
 * wraps it in a Response and returns the receiver URL with the base64 XML. Errors are logged and
 * rethrown as a plain Exception carrying only the message, which the client shows in an alert.
 */
package com.lanbelor.admin.centre.idp.server;

import com.lanbelor.admin.centre.idp.client.rpc.IDPTepmplates;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.gwt.rpc.server.VerboseRemoteServiceServlet;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.security.checksum.MD5;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;
import com.lanbelor.susi.security.saml.SAMLAttributeValueResourceContainer;
import com.lanbelor.susi.security.saml.TokenIssuerUtil;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLFac;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.wstrust.WSTrustLib;
import com.lanbelor.xml.writer.XmlDumpUtil;
import com.lanbelor.xml.writer.XmlSerializer;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.opensaml.core.xml.XMLObjectBuilderFactory;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.saml.saml2.core.Status;
import org.opensaml.saml.saml2.core.StatusCode;
import org.opensaml.saml.saml2.core.impl.IssuerBuilder;
import org.opensaml.saml.saml2.core.impl.ResponseBuilder;
import org.opensaml.saml.saml2.core.impl.StatusBuilder;
import org.opensaml.saml.saml2.core.impl.StatusCodeBuilder;
import org.w3c.dom.Element;

/**
 * This class is an implementation of the <code>IDPTepmplates</code> interface.
 */
public class IDPTepmplatesImpl extends VerboseRemoteServiceServlet implements
		IDPTepmplates {

	private static final long serialVersionUID = 2617943574949928984L;
	
	/**
	 * Shared by all requests; each method call instantiates its own STL from it with a per-call
	 * action name.
	 */
	private static final com.lanbelor.translog.log.msg.STLFac lFac = new STLFac(STLType.UI,STLDevice.AdminCentre,STLActor.SpiritAdminCentre,new STLActorInstance("IDP"),new STLAction("issueAssertion"),STLCurrentThreadPolicy.SingleInstanceOnThread);
	
	@Override
	public List<String> idpTemplates() throws Exception {
		
		// Returns the key of each TokenIssuerCfg found in the configuration; these keys are what
		// the client offers and later passes back as template.
		STL stl = lFac.instantiate(new STLAction("listTokenIssuers"));
		stl.startPart("ADC_IDP", "listTokenIssuers");
		try {
			com.lanbelor.susi.core.SUSICfgAccess access;
			
			stl.startPart("ADC_IDP", "initSUSICodeSystem");
			access	= new com.lanbelor.susi.core.SUSICfgAccess("TokenClient");
			SusiCfg cfg = (SusiCfg)access.cs();
			stl.stopActPart();			
			
			stl.startPart("ADC_IDP", "listTokenIssuerConfigs");
			List<TokenIssuerCfg> tokenIssuers = new ArrayList<TokenIssuerCfg>();
			cfg.findObjects(new COBIteratorFilterClass(TokenIssuerCfg.class), tokenIssuers, false);
			stl.info("found '" + tokenIssuers.size() + "' TokenIssuer configs");
			stl.stopActPart();
			
			stl.startPart("ADC_IDP", "createIDPTemplates");
			List<String> idpTemplates = new ArrayList<String>();
			for ( TokenIssuerCfg issuer:tokenIssuers ) {
				idpTemplates.add(issuer.getKey());
			}
			stl.stopActPart();			
			
			stl.info("return IDP templates: " + idpTemplates);
			
			return idpTemplates;
			
		} catch ( Exception e ) {
			stl.error(e);
			throw new Exception(e.getMessage());
		} finally {
			// Runs on success and failure, closing the outer part and committing the log.
			stl.stopActPart();			
			stl.commitCatched();			
		}
	}
	
	@Override
	public String[] login(String secret, String template) throws Exception {
				
		// The action name carries the template, so log entries can be told apart per issuer.
		STL stl = lFac.instantiate(new STLAction("issue_" + template));
		stl.startPart("ADC_IDP", "createSAMLResponse");
		try {
			com.lanbelor.susi.core.SUSICfgAccess access;			

			stl.startPart("ADC_IDP", "accessTokenIssuerConfig");
			stl.info("login for template: " + template);
			
			/*
			 * get SUSI configuration container
			 */
			access	= new com.lanbelor.susi.core.SUSICfgAccess("TokenClient");
			SusiCfg cfg = (SusiCfg)access.cs();
					
			/* 
			 * get token issuer config
			 */
			TokenIssuerCfg issuerCfg = (TokenIssuerCfg)cfg.getCINotNull(template);
			
			/*
			 * validate credentials
			 * credentials are looked up as given first, then as MD5 hash;
			 * a secret kept as MD5 hash (attribute hash) matches only the hash of the input
			 */		
			CodeItem secretCI = issuerCfg.getCINotNull("secrets").getCI(secret);
			// A secret unknown as plain text, or whose entry carries the hash attribute, is looked
			// up again by the hex MD5 of the input; if that key is missing too, secretCI is null.
			if ( secretCI == null || secretCI.getAttrVal("hash") != null ) {
				MD5 md5 = new MD5();
				String hashSecret = md5.toHexString(md5.encode(secret));
				stl.info("credentials: checking MD5 hash");
				secretCI = issuerCfg.getCINotNull("secrets").getCI(hashSecret);
			}
			
			stl.stopActPart();

			// Its message reaches the client alert through the catch below.
			if ( secretCI == null ) {
				throw new Exception("unknown secret for template: " + template);
			}
			
			stl.startPart("ADC_IDP", "craeteAssertionContainer");
			
			/*
			 * this is a minimum SUSI transaction data object needed for token issuing.
			 */
			SusiTransactionData data = new SusiTransactionDataImpl() {
				// nothing to implement or fill for base class.
			};

			/*
			 * container for the assertion attribute values
			 */
			SAMLAttributeValueResourceContainer assertionContainer = new SAMLAttributeValueResourceContainer();
			// Stored in the transaction data before TokenIssuerUtil receives that data.
			data.storeCachedObject("SAMLAttributeResourceContainer", assertionContainer);
			
			stl.stopActPart();
			
			stl.startPart("ADC_IDP", "createTokenIssuerUtil");
			/*
			 * the token issuer utility object is needed to issue the SAML tokens 
			 */
			TokenIssuerUtil issuer = new TokenIssuerUtil(issuerCfg,data,stl);
			stl.stopActPart();
			
			stl.startPart("ADC_IDP", "issueAssertion_" + issuerCfg.getKey());
			/*
			 * Let's create SAML assertion, now ...
			 */
			WrappedSAMLAssertion assertion = new WrappedSAMLAssertion(issuer.createAssertion(),stl);
			stl.info("Assertion craeted for issuer config: " + issuerCfg.buildCfgHierarchyInfo());
			stl.stopActPart();
			
			stl.startPart("ADC_IDP", "createSAMLResponse");
			
			XMLObjectBuilderFactory bf = XMLObjectProviderRegistrySupport.getBuilderFactory();
						
			/*
			 * Create the SAMLResponse via the builder pattern
			 */
	        @SuppressWarnings("unchecked")
			final ResponseBuilder rb = (ResponseBuilder)bf.getBuilder(Response.DEFAULT_ELEMENT_NAME);
	        final Response r = rb.buildObject();
	        // The underscore keeps the ID from starting with a digit, which a UUID may do and an
	        // XML ID may not.
	        r.setID("_" + UUID.randomUUID().toString());
	        // No InResponseTo is set, since no request is answered here.
	        r.setInResponseTo(null);
	        r.setVersion(SAMLVersion.VERSION_20);
	        r.setIssueInstant(new DateTime());
	        r.setDestination("https://sp.example.com/SAML2/SSO/POST");
	        
	        @SuppressWarnings("unchecked")
			final IssuerBuilder ib = (IssuerBuilder)bf.getBuilder(Issuer.DEFAULT_ELEMENT_NAME);
	        Issuer i = ib.buildObject();
	        r.setIssuer(i);
	        i.setValue("https://idp.example.org/SAML2");
	
	        @SuppressWarnings("unchecked")
			final StatusBuilder sb = (StatusBuilder)bf.getBuilder(Status.DEFAULT_ELEMENT_NAME);
	        Status s = sb.buildObject();
	        
	        @SuppressWarnings("unchecked")
			final StatusCodeBuilder scb = (StatusCodeBuilder)bf.getBuilder(StatusCode.DEFAULT_ELEMENT_NAME);
	        StatusCode sc = scb.buildObject();
	        s.setStatusCode(sc);
	        sc.setValue("urn:oasis:names:tc:SAML:2.0:status:Success");
	        r.setStatus(s);
	
	        /*
	         * add the WrappedSAMLAssertion created formerly then
	         */
	        r.getAssertions().add(assertion.assertion());
			
	        // Becomes result[0], the action URL of the client's POST form.
	        String samlReceiverUrl = issuerCfg.getAttrValNotNull("samlReceiverUrl");
	        stl.info("samlReceiverUrl is: " + samlReceiverUrl);
	        stl.info("return samlReceiverUrl and SAMLResponse to caller");

	        stl.startPart("ADC_IDP", "SAMLResponse2Element");
			Element elem = SAML2Utilities.toElement(r);
			// The element is dumped to text only when content debugging is on.
			if ( stl.shouldLog().debugContent() ) {
				stl.debug(new STLContentString(XmlDumpUtil.elemToString(elem), "SAMLResponseElement"));	
			}
			stl.stopActPart();

	        stl.startPart("ADC_IDP", "SAMLResponse2B64");
			// Becomes result[1], the value posted as SAMLResponse.
			String samlRsp = new XmlSerializer().serialize2B64(elem);
			stl.stopActPart();
			
			// Closes the inner "createSAMLResponse" part; the outer one of the same name is closed
			// in finally.
			stl.stopActPart();
			
			/*
			 * return needed information to caller
			 */
			return new String[]{samlReceiverUrl,samlRsp};
			
		} catch ( Exception e ) {
			stl.error(e);
			throw new Exception(e.getMessage());
		} finally {
			stl.stopActPart();						
			// Unlike idpTemplates, which uses commitCatched, this path calls commit.
			stl.commit();
		}
	}
	
    private static void main(final String[] args) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] data = "spirit".getBytes();
        md.reset();
        md.update(data);
        byte[] b = md.digest();
        System.out.println(new String(md.digest(b)));
        StringBuffer hash = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
               String s = Integer.toHexString(0xFF & b[i]);
               hash.append(s.length() == 1 ? "0" + s : s);
        }

        System.out.println(hash.toString());
     }
	
	static {
		// Runs once when the class loads, before either RPC method can be called.
		COBClassModelSecurity.init();
		WSTrustLib.init();
	}
}
