/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers. It stands in
 * for the token issuer (STS / identity provider): it issues SAML 2 assertions signed with its own
 * test key pair, made when the JVM first issues one (no stored key, no certificate), or with the key
 * of the key store its template names.
 */
package com.lanbelor.susi.security.saml;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;
import com.lanbelor.translog.log.msg.STL;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.AttributeValue;
import org.opensaml.saml.saml2.core.Audience;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.AuthnContext;
import org.opensaml.saml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml.saml2.core.AuthnStatement;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.Subject;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.saml.saml2.core.SubjectConfirmationData;
import org.opensaml.security.credential.BasicCredential;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.keyinfo.impl.BasicKeyInfoGeneratorFactory;
import org.opensaml.xmlsec.keyinfo.impl.X509KeyInfoGeneratorFactory;
import org.opensaml.xmlsec.signature.Signature;
import org.opensaml.xmlsec.signature.support.SignatureConstants;
import org.opensaml.xmlsec.signature.support.Signer;

/**
 * Issues the SAML 2 assertion of a token issuer template (TokenIssuerCfg) for a transaction: its
 * issuer, subject, validity and attributes (the template's, with the values of the transaction's
 * "SAMLAttributeResourceContainer" and the caller's valuesContainer added), signed (RSA-SHA256, the public key in the KeyInfo).
 */
public class TokenIssuerUtil {

	private static KeyPair keyPair = null;

	private final TokenIssuerCfg issuerCfg;
	private final SusiTransactionData data;
	private final STL stl;
	private final Map<String, String> valuesContainer = new LinkedHashMap<String, String>();

	public TokenIssuerUtil(TokenIssuerCfg issuerCfg, SusiTransactionData data, STL stl) {
		this.issuerCfg = issuerCfg;
		this.data = data;
		this.stl = stl;
	}

	/**
	 * Attribute values the caller adds to the assertion (by attribute name).
	 */
	public Map<String, String> valuesContainer() {
		return valuesContainer;
	}

	/**
	 * The signed assertion (marshalled: its DOM carries the signature).
	 */
	public Assertion createAssertion() throws com.lanbelor.exception.SException {
		try {
			return issue();
		} catch (com.lanbelor.exception.SException e) {
			throw e;
		} catch (Exception e) {
			throw new com.lanbelor.exception.SException(com.lanbelor.exception.info.SExceptionInfoWSSE.WSSE_SecurityTokenUnavailable, e.getMessage(), issuerCfg.getKey(), e);
		}
	}

	private Assertion issue() throws Exception {
		com.lanbelor.wstrust.WSTrustLib.init();
		DateTime now = new DateTime();
		DateTime notOnOrAfter = now.plusSeconds(issuerCfg.getAttrValInt("validitySeconds", 3600));
		String receiverUrl = issuerCfg.getAttrVal("samlReceiverUrl");

		Assertion assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
		assertion.setID("_" + UUID.randomUUID());
		assertion.setVersion(SAMLVersion.VERSION_20);
		assertion.setIssueInstant(now);

		Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue(issuerCfg.getAttrValNotNull("issuer"));
		assertion.setIssuer(issuer);

		Map<String, String> values = attributeValues();
		String subjectNameID = values.remove(TokenIssuerCfg.SAMLAssertionItems.SubjectNameIDValue.name());
		Subject subject = build(Subject.DEFAULT_ELEMENT_NAME);
		NameID nameID = build(NameID.DEFAULT_ELEMENT_NAME);
		nameID.setValue(subjectNameID != null ? subjectNameID : issuerCfg.getAttrValNotNull("subjectNameID"));
		subject.setNameID(nameID);
		SubjectConfirmation confirmation = build(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
		confirmation.setMethod(SubjectConfirmation.METHOD_BEARER);
		SubjectConfirmationData confirmationData = build(SubjectConfirmationData.DEFAULT_ELEMENT_NAME);
		confirmationData.setNotOnOrAfter(notOnOrAfter);
		confirmationData.setRecipient(receiverUrl);
		confirmation.setSubjectConfirmationData(confirmationData);
		subject.getSubjectConfirmations().add(confirmation);
		assertion.setSubject(subject);

		Conditions conditions = build(Conditions.DEFAULT_ELEMENT_NAME);
		conditions.setNotBefore(now);
		conditions.setNotOnOrAfter(notOnOrAfter);
		String audienceURI = issuerCfg.getAttrVal("audience");
		if (audienceURI != null) {
			AudienceRestriction restriction = build(AudienceRestriction.DEFAULT_ELEMENT_NAME);
			Audience audience = build(Audience.DEFAULT_ELEMENT_NAME);
			audience.setAudienceURI(audienceURI);
			restriction.getAudiences().add(audience);
			conditions.getAudienceRestrictions().add(restriction);
		}
		assertion.setConditions(conditions);

		AuthnStatement authn = build(AuthnStatement.DEFAULT_ELEMENT_NAME);
		authn.setAuthnInstant(now);
		AuthnContext context = build(AuthnContext.DEFAULT_ELEMENT_NAME);
		AuthnContextClassRef classRef = build(AuthnContextClassRef.DEFAULT_ELEMENT_NAME);
		classRef.setAuthnContextClassRef(AuthnContext.PASSWORD_AUTHN_CTX);
		context.setAuthnContextClassRef(classRef);
		authn.setAuthnContext(context);
		assertion.getAuthnStatements().add(authn);

		if (!values.isEmpty()) {
			AttributeStatement statement = build(AttributeStatement.DEFAULT_ELEMENT_NAME);
			CodeItem friendlyNames = issuerCfg.getCI("friendlyNames");
			for (Map.Entry<String, String> e : values.entrySet()) {
				Attribute attribute = build(Attribute.DEFAULT_ELEMENT_NAME);
				attribute.setName(e.getKey());
				CodeItem friendlyName = friendlyNames == null ? null : friendlyNames.getCI(e.getKey());
				if (friendlyName != null) {
					attribute.setFriendlyName(friendlyName.getValue());
				}
				attribute.setNameFormat(Attribute.URI_REFERENCE);
				XSString value = (XSString) XMLObjectProviderRegistrySupport.getBuilderFactory().getBuilder(XSString.TYPE_NAME)
						.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
				value.setValue(e.getValue());
				attribute.getAttributeValues().add(value);
				statement.getAttributes().add(attribute);
			}
			assertion.getAttributeStatements().add(statement);
		}

		sign(assertion, keyStore());
		stl.info("assertion '" + assertion.getID() + "' issued for '" + nameID.getValue() + "' by template '" + issuerCfg.getKey() + "'");
		return assertion;
	}

	/**
	 * The template's attributes, then the transaction's container values.
	 */
	private Map<String, String> attributeValues() throws CodeSystemException {
		Map<String, String> values = new LinkedHashMap<String, String>();
		CodeItem attributes = issuerCfg.getCI("attributes");
		if (attributes != null) {
			for (CodeObject a : attributes.<CodeObject>getChilds()) {
				values.put(a.getKey(), a.getValue());
			}
		}
		Object container = data.getCachedObject("SAMLAttributeResourceContainer");
		if (container instanceof SAMLAttributeValueResourceContainer) {
			values.putAll((SAMLAttributeValueResourceContainer) container);
		}
		values.putAll(valuesContainer);
		return values;
	}

	/**
	 * The template's key store, null when it has none.
	 */
	private KeyStoreCfg keyStore() {
		for (Object child : issuerCfg.getChilds()) {
			if (child instanceof KeyStoreCfg) {
				return (KeyStoreCfg) child;
			}
		}
		return null;
	}

	/**
	 * Signs with the key store's key (its certificate in the KeyInfo), or with the issuer's own key
	 * pair (the public key in the KeyInfo) where no key store is given.
	 */
	private static void sign(Assertion assertion, KeyStoreCfg keyStore) throws Exception {
		BasicCredential credential;
		if (keyStore != null) {
			credential = new BasicX509Credential(keyStore.keyStoreAliasCertificate(), keyStore.keyStoreAliasKey());
		} else {
			KeyPair keys = keyPair();
			credential = new BasicCredential(keys.getPublic(), keys.getPrivate());
		}
		Signature signature = build(Signature.DEFAULT_ELEMENT_NAME);
		signature.setSigningCredential(credential);
		signature.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
		signature.setCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
		BasicKeyInfoGeneratorFactory keyInfoFactory = keyStore != null ? new X509KeyInfoGeneratorFactory() : new BasicKeyInfoGeneratorFactory();
		keyInfoFactory.setEmitPublicKeyValue(keyStore == null);
		if (keyStore != null) {
			((X509KeyInfoGeneratorFactory) keyInfoFactory).setEmitEntityCertificate(true);
		}
		signature.setKeyInfo(keyInfoFactory.newInstance().generate(credential));
		assertion.setSignature(signature);
		XMLObjectProviderRegistrySupport.getMarshallerFactory().getMarshaller(assertion).marshall(assertion);
		Signer.signObject(signature);
	}

	/**
	 * The issuer's RSA key pair, made on first use.
	 */
	private static synchronized KeyPair keyPair() throws NoSuchAlgorithmException {
		if (keyPair == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			keyPair = generator.generateKeyPair();
		}
		return keyPair;
	}

	@SuppressWarnings("unchecked")
	private static <T extends XMLObject> T build(QName name) {
		return (T) XMLObjectProviderRegistrySupport.getBuilderFactory().getBuilder(name).buildObject(name);
	}
}
