/*
 * Produces a signed SAML 2.0 AuthnRequest and returns it as a Base64 string. The object holds a
 * private key and the matching X.509 certificate. requestAuthentication passes its arguments to
 * createSAMLAuthenticationRequest, which first checks that both the key and the certificate are
 * set. It then builds the request with OpenSAML builders: destination, consumer URL, optional
 * issuer, HTTP-POST binding, an eight-hour validity window, audiences, forced authentication and
 * provider name. Finally it attaches a signature that carries the certificate, then marshals and
 * signs the request and turns it into a string. createAttribute is a separate helper that builds a
 * SAML Attribute from typed XML values.
 */
package com.lanbelor.ehr.base.plugin.login.handler;

import com.lanbelor.saml.assertion.builders.GeneralSAMLException;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.UUID;

import net.shibboleth.utilities.java.support.xml.SerializeSupport;

import org.apache.commons.codec.binary.Base64;
import org.joda.time.DateTime;
import org.opensaml.core.xml.XMLObjectBuilderFactory;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.io.Marshaller;
import org.opensaml.core.xml.io.MarshallerFactory;
import org.opensaml.core.xml.io.MarshallingException;
import org.opensaml.core.xml.schema.XSAny;
import org.opensaml.core.xml.schema.XSBase64Binary;
import org.opensaml.core.xml.schema.XSInteger;
import org.opensaml.core.xml.schema.XSQName;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.core.xml.schema.XSURI;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.Audience;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.AuthnRequest;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.impl.AttributeBuilder;
import org.opensaml.saml.saml2.core.impl.AudienceBuilder;
import org.opensaml.saml.saml2.core.impl.AudienceRestrictionBuilder;
import org.opensaml.saml.saml2.core.impl.AuthnRequestBuilder;
import org.opensaml.saml.saml2.core.impl.ConditionsBuilder;
import org.opensaml.saml.saml2.core.impl.IssuerBuilder;
import org.opensaml.security.credential.BasicCredential;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.signature.KeyInfo;
import org.opensaml.xmlsec.signature.Signature;
import org.opensaml.xmlsec.signature.X509Data;
import org.opensaml.xmlsec.signature.impl.KeyInfoBuilder;
import org.opensaml.xmlsec.signature.impl.SignatureBuilder;
import org.opensaml.xmlsec.signature.impl.X509CertificateBuilder;
import org.opensaml.xmlsec.signature.impl.X509DataBuilder;
import org.opensaml.xmlsec.signature.support.SignatureException;
import org.opensaml.xmlsec.signature.support.Signer;
import org.w3c.dom.Element;

public class AuthenticationRequestCreator
{
	/**
	 * Both fields may be null at construction. They are checked only when a request is built,
	 * which then fails with CertificateException.
	 */
	private PrivateKey  privateKey  = null;
	
    private X509Certificate  certificate = null;
	
	
    /**
     * The key must belong to the certificate. Signing pairs this private key with the
     * certificate's public key and embeds the certificate for whoever verifies the signature.
     */
    public AuthenticationRequestCreator( PrivateKey  privateKey, X509Certificate certificate )
    {
        this.privateKey = privateKey;
        
        this.certificate    = certificate;
    }

    /**
     * Encodes the XML bytes in the platform default charset. Any failure is printed and rethrown
     * unchanged, so the caller still gets the original exception type.
     */
    public String requestAuthentication( String provider_name, String saml_receiver, String authentication_issuer, String[] audienceRestrictions, String idp_url, String purposeOfUse, String x509User, String sessionID ) throws Exception
    {
        try
        {
            String saml   = createSAMLAuthenticationRequest( provider_name, saml_receiver, authentication_issuer, audienceRestrictions, idp_url, purposeOfUse, x509User, sessionID );
            
            
            // Finally encode the w/o formatted Base64 SAML string
            return( Base64.encodeBase64String(saml.getBytes()) );
        }
        catch( Exception e )
        {
            e.printStackTrace();
            
            throw( e );
        }
    }

    private String createSAMLAuthenticationRequest( String provider_name, String saml_receiver, String authentication_issuer, String[] audienceRestrictions, String idp_url, String purposeOfUse, String x509User, String sessionID ) throws MarshallingException, SecurityException, SignatureException, NoSuchAlgorithmException, CertificateException, IOException, InvalidKeySpecException, GeneralSAMLException
    {
        // Checked before any OpenSAML work, so a missing key or certificate fails at once with a
        // message naming which one is missing.
        if( this.privateKey == null )
        {
            throw new CertificateException( "Private Key of XUA Client is null, please upload it with TransactionBroker!" );            
        }

        if( this.certificate == null )
        {
            throw new CertificateException( "Truststore of XUA Client is null, please upload it with TransactionBroker!" );                        
        }
        
        // OpenSAML's object builders are registered once per JVM
        com.lanbelor.wstrust.WSTrustLib.init();
        // The factory hands out builders by element name. Each cast below assumes the builder
        // registered for that name is the matching OpenSAML class.
        XMLObjectBuilderFactory builderFactory = XMLObjectProviderRegistrySupport.getBuilderFactory();  
        
        // authnReq creation; this request is sent to the IdP
        AuthnRequestBuilder authnReqBuilder = 
                (AuthnRequestBuilder)builderFactory.getBuilder(AuthnRequest.DEFAULT_ELEMENT_NAME);
        
        AuthnRequest authnReq = authnReqBuilder.buildObject();
        
        authnReq.setDestination( idp_url );
        
        // This random ID is overwritten further down by the session id or a second random value,
        // before marshalling.
        authnReq.setID( "_" + UUID.randomUUID().toString() );

        authnReq.setAssertionConsumerServiceURL( saml_receiver );
        
        // An Issuer element is added only for a non-null, non-empty value; otherwise the request
        // has none.
        if ( ( authentication_issuer != null) && (authentication_issuer.length() != 0) )
        {
            IssuerBuilder ib = (IssuerBuilder)builderFactory.getBuilder(Issuer.DEFAULT_ELEMENT_NAME);
            Issuer issuer = ib.buildObject();
            issuer.setValue(authentication_issuer);
            authnReq.setIssuer(issuer);
        }          
        
        final String PROTOCOL_BINDING = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST";        
        authnReq.setProtocolBinding(PROTOCOL_BINDING);
        
        // set time authentication is requested
        DateTime timestamp  = new DateTime();
        
        authnReq.setIssueInstant( timestamp );
        
        ConditionsBuilder condBuilder = (ConditionsBuilder)builderFactory.getBuilder(Conditions.DEFAULT_ELEMENT_NAME);
        Conditions cond = condBuilder.buildObject();  
        // One timestamp serves as both IssueInstant and NotBefore, so the two match exactly.
        // NotOnOrAfter is eight hours later: a request issued at 09:00 is valid until just before
        // 17:00.
        cond.setNotBefore( timestamp );
        cond.setNotOnOrAfter( timestamp.plusHours( 8 ) );        
        AudienceRestrictionBuilder arb = (AudienceRestrictionBuilder)builderFactory.getBuilder(AudienceRestriction.DEFAULT_ELEMENT_NAME);    
        AudienceRestriction ar = arb.buildObject();    
        AudienceBuilder ab = (AudienceBuilder)builderFactory.getBuilder(Audience.DEFAULT_ELEMENT_NAME);
        // audienceRestrictions must not be null, since its length is read directly. All entries go
        // into a single AudienceRestriction, and an empty array gives a restriction with no
        // Audience.
        for( int i = 0 ; i < audienceRestrictions.length ; i++ )
        {
            Audience a = ab.buildObject();
            a.setAudienceURI( audienceRestrictions[ i ] );
            ar.getAudiences().add( a );
        }  
        
        cond.getAudienceRestrictions().add( ar );
        
        authnReq.setConditions( cond );

        // ForceAuthn asks the identity provider to authenticate the user again instead of reusing
        // an existing login.
        authnReq.setForceAuthn( true );
        
        authnReq.setProviderName( provider_name );
        
        // insert a signature into the SAML authn request
        BasicX509Credential credentials = new BasicX509Credential( certificate );
        // get the public key from the X509 cert
        PublicKey public_key = certificate.getPublicKey();
        credentials.setEntityCertificate( certificate );
        SignatureBuilder signatureBuilder = (SignatureBuilder)builderFactory.getBuilder(Signature.DEFAULT_ELEMENT_NAME);
        Signature signature = signatureBuilder.buildObject();
        // A verifier of this request must accept these signature and canonicalisation algorithm
        // URIs.
        signature.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1");            
        signature.setCanonicalizationAlgorithm("http://www.w3.org/2001/10/xml-exc-c14n#");       
        KeyInfoBuilder keyInfoBuilder = (KeyInfoBuilder)builderFactory.getBuilder(KeyInfo.DEFAULT_ELEMENT_NAME);            
        KeyInfo keyInfo = keyInfoBuilder.buildObject();
        X509DataBuilder x509databuilder = (X509DataBuilder)builderFactory.getBuilder(X509Data.DEFAULT_ELEMENT_NAME);
        X509Data x509Data = x509databuilder.buildObject();
        X509CertificateBuilder x509CertificateBuilder = (X509CertificateBuilder)builderFactory.getBuilder(org.opensaml.xmlsec.signature.X509Certificate.DEFAULT_ELEMENT_NAME);            
        org.opensaml.xmlsec.signature.X509Certificate certXMLAssertion = x509CertificateBuilder.buildObject();
        // KeyInfo carries the certificate as Base64 of its DER encoding. A receiver can then check
        // the signature without holding the certificate beforehand.
        certXMLAssertion.setValue( Base64.encodeBase64String(certificate.getEncoded()) );
        x509Data.getX509Certificates().add( certXMLAssertion );
        keyInfo.getX509Datas().add( x509Data );
        
        // set the credential that is a BasicCredential containing just a public and a private key
        BasicCredential credential = new BasicCredential( public_key, privateKey );
        // The public key comes from the certificate and the private key from the constructor. If
        // they are not a pair, signing still runs, but checking against the embedded certificate
        // fails.
        signature.setSigningCredential( credential );
        signature.setKeyInfo( keyInfo );
        String assertionId = "_" + UUID.randomUUID().toString();
        // The final ID is chosen here. A non-empty sessionID is used as it is, for example "abc"
        // gives ID "abc"; a null or empty one gives "_" followed by a random UUID. The ID has to
        // be settled before marshalling, because the signature covers the marshalled element.
        if ( ( sessionID != null ) && ( sessionID.length() != 0 ) )
        {
            authnReq.setID( sessionID );
        }
        else
        {
            authnReq.setID( assertionId );
        }
        authnReq.setSignature( signature );                      
        
        MarshallerFactory marshallerFactory = XMLObjectProviderRegistrySupport.getMarshallerFactory();
        Marshaller marshaller = marshallerFactory.getMarshaller(authnReq);
        // Marshalling must come before Signer.signObject, because the signature is computed over
        // this DOM element. The ID and the Signature must therefore already be attached when it
        // runs.
        Element authnreqElement = marshaller.marshall( authnReq );
        // Signing writes the signature value into the marshalled element in place, so
        // authnreqElement now holds the signed XML.
        Signer.signObject( signature );
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        XmlSerializer xs = new XmlSerializer();
        // The signed element is also written to a buffer and printed to standard output after a
        // marker line. The returned string is made separately from the same element.
        xs.serialize( authnreqElement, baos );
        System.out.println( "JDOE" );
        System.out.println(baos.toString());
        return( SerializeSupport.nodeToString(authnreqElement));
        
    }

    /**
     * Sets the names and format from the arguments and adds each value that is an instance of one
     * of the six XML schema types listed below. Objects of other types and null elements are
     * skipped without error. A null builder throws GeneralSAMLException, and a null value array
     * throws NullPointerException.
     */
    public Attribute createAttribute( AttributeBuilder ab, String friendlyName, String nameFormat, String name, Object[] value ) throws GeneralSAMLException
    {
        if( ab != null )
        {
            Attribute a = ab.buildObject();
        
            a.setFriendlyName(friendlyName);
            a.setName(name);
            a.setNameFormat(nameFormat);
        
            for( int i = 0; i < value.length; i++ )
            {
                // These are separate ifs rather than else-ifs, so an object that is an instance of
                // more than one listed type is added once for each match.
                if( value[i] instanceof XSString )
                    a.getAttributeValues().add((XSString)value[i]);
                if( value[i] instanceof XSAny )
                    a.getAttributeValues().add((XSAny)value[i]);
                if( value[i] instanceof XSBase64Binary ) 
                    a.getAttributeValues().add((XSBase64Binary)value[i]);
                if( value[i] instanceof XSInteger ) 
                    a.getAttributeValues().add((XSInteger)value[i]);
                if( value[i] instanceof XSQName ) 
                    a.getAttributeValues().add((XSQName)value[i]);
                if( value[i] instanceof XSURI ) 
                    a.getAttributeValues().add((XSURI)value[i]);
            }

            return( a );

        }
        else
            throw new GeneralSAMLException("No attribute builder passed");
    }
    
}
