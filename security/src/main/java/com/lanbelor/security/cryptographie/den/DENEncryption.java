/*
 * Wraps Bouncy Castle CMS in four pairs of operations: envelope and decrypt, sign and verify,
 * digest and check. checkData() and checkEncryptionMethod() let a caller choose which reverse
 * operation fits incoming data. The three encrypt methods differ only in the recipient info they
 * add before the shared envelope() step. The three decrypt methods all go through recipient(),
 * which takes the first recipient of the enveloped data. No state is kept between calls. Every
 * failure except a non-ContentInfo input in checkData() is reported as DENException with the cause
 * attached.
 */
package com.lanbelor.security.cryptographie.den;

import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;

import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.DigestedData;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSDigestedData;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.KEKRecipientInformation;
import org.bouncycastle.cms.KeyTransRecipientInformation;
import org.bouncycastle.cms.PasswordRecipient;
import org.bouncycastle.cms.PasswordRecipientInformation;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKEKEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKEKRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JcePasswordEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JcePasswordRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;

/**
 * Document encryption (DEN) with CMS: documents enveloped for a certificate, a symmetric key or a
 * password, signed with a key of a key store or digested (SHA-256), and the reverse.
 */
public class DENEncryption {

	/**
	 * The kind of CMS content of data.
	 */
	public enum CMS_DATA_TYPE {
		/**
		 * checkData() maps each value to the ContentInfo content type of the same name; any other
		 * type gives UNKNOWN.
		 */
		DATA, SIGNED_DATA, ENVELOPED_DATA, DIGESTED_DATA, UNKNOWN
	}

	/**
	 * How the key of enveloped data is given to its recipient.
	 */
	public enum CMS_ENCRYPTION_RECIPIENT_INFO {
		/**
		 * Chosen from the Bouncy Castle class of the first recipient info: key transport, KEK or
		 * password; any other class gives UNKNOWN.
		 */
		X509_CERTIFICATE, SYMMETRIC_KEY, PASSWORD, UNKNOWN
	}

	/**
	 * @throws NOContentInfoException when the data is no CMS ContentInfo
	 */
	public CMS_DATA_TYPE checkData(byte[] data) throws IOException, DENException, NOContentInfoException {
		// Only the outer content type is read. For example, signed data wrapped in enveloped data
		// reports ENVELOPED_DATA.
		ContentInfo info = contentInfo(data);
		if (CMSObjectIdentifiers.signedData.equals(info.getContentType()))
			return CMS_DATA_TYPE.SIGNED_DATA;
		if (CMSObjectIdentifiers.envelopedData.equals(info.getContentType()))
			return CMS_DATA_TYPE.ENVELOPED_DATA;
		if (CMSObjectIdentifiers.digestedData.equals(info.getContentType()))
			return CMS_DATA_TYPE.DIGESTED_DATA;
		if (CMSObjectIdentifiers.data.equals(info.getContentType()))
			return CMS_DATA_TYPE.DATA;
		return CMS_DATA_TYPE.UNKNOWN;
	}

	/**
	 * Any parse or structure failure becomes NOContentInfoException rather than DENException, so
	 * callers can tell non-CMS input apart.
	 */
	private static ContentInfo contentInfo(byte[] data) throws NOContentInfoException {
		try {
			return ContentInfo.getInstance(ASN1Primitive.fromByteArray(data));
		} catch (Exception e) {
			throw new NOContentInfoException("the data is no CMS content info: " + e.getMessage(), e);
		}
	}

	/**
	 * How the recipient of enveloped data gets its key (its first recipient info).
	 */
	public CMS_ENCRYPTION_RECIPIENT_INFO checkEncryptionMethod(byte[] data) throws DENException {
		// Data enveloped for several recipients of different kinds reports the kind of its first
		// recipient only.
		RecipientInformation recipient = recipient(data);
		if (recipient instanceof KeyTransRecipientInformation)
			return CMS_ENCRYPTION_RECIPIENT_INFO.X509_CERTIFICATE;
		if (recipient instanceof KEKRecipientInformation)
			return CMS_ENCRYPTION_RECIPIENT_INFO.SYMMETRIC_KEY;
		if (recipient instanceof PasswordRecipientInformation)
			return CMS_ENCRYPTION_RECIPIENT_INFO.PASSWORD;
		return CMS_ENCRYPTION_RECIPIENT_INFO.UNKNOWN;
	}

	/**
	 * Shared by checkEncryptionMethod() and all three decrypt methods, so decryption is always
	 * attempted with the first recipient. The key given must therefore match that recipient.
	 */
	private static RecipientInformation recipient(byte[] data) throws DENException {
		try {
			Collection<RecipientInformation> recipients = new CMSEnvelopedData(data).getRecipientInfos().getRecipients();
			if (recipients.isEmpty())
				throw new DENException("the enveloped data has no recipient");
			return recipients.iterator().next();
		} catch (DENException e) {
			throw e;
		} catch (Exception e) {
			throw new DENException("no enveloped data: " + e.getMessage(), e);
		}
	}

	/**
	 * The data enveloped (AES-256) for the holder of the password.
	 */
	public byte[] encrypt(byte[] data, String password) throws DENException {
		try {
			CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
			// The password is turned into a key-encryption key by PKCS#5 scheme 2 over its UTF-8
			// bytes, and AES-256-CBC wraps the content key. decrypt(String, byte[]) sets the same
			// conversion scheme; with a different one, non-ASCII passwords would derive a
			// different key.
			gen.addRecipientInfoGenerator(new JcePasswordRecipientInfoGenerator(CMSAlgorithm.AES256_CBC, password.toCharArray())
					.setPasswordConversionScheme(PasswordRecipient.PKCS5_SCHEME2_UTF8));
			return envelope(gen, data);
		} catch (Exception e) {
			throw new DENException("encryption with password failed: " + e.getMessage(), e);
		}
	}

	/**
	 * The data enveloped for the holder of the symmetric key (AES key wrap), named by the key id.
	 */
	public byte[] encrypt(byte[] data, byte[] key, byte[] keyId) throws DENException {
		try {
			CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
			// The key id is stored in the KEK recipient info to name the key. The AES bytes wrap
			// the content key, and a key length AES cannot use fails here and is reported as
			// DENException.
			gen.addRecipientInfoGenerator(new JceKEKRecipientInfoGenerator(keyId, new SecretKeySpec(key, "AES")));
			return envelope(gen, data);
		} catch (Exception e) {
			throw new DENException("encryption with symmetric key failed: " + e.getMessage(), e);
		}
	}

	/**
	 * The data enveloped for the owner of the certificate of the key store's alias.
	 */
	public byte[] encrypt(byte[] data, KeyStore ks, String alias) throws DENException {
		try {
			CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
			// KeyStore.getCertificate() returns null for an unknown alias. The resulting failure
			// is caught below and reported with the alias.
			gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator((X509Certificate) ks.getCertificate(alias)));
			return envelope(gen, data);
		} catch (Exception e) {
			throw new DENException("encryption for certificate '" + alias + "' failed: " + e.getMessage(), e);
		}
	}

	/**
	 * The generators differ only in their recipient info. The content itself is always encrypted
	 * with a fresh AES-256-CBC content key, which each recipient info wraps.
	 */
	private static byte[] envelope(CMSEnvelopedDataGenerator gen, byte[] data) throws Exception {
		return gen.generate(new CMSProcessableByteArray(data), new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).build()).getEncoded();
	}

	/**
	 * The content of data enveloped for the holder of the password.
	 */
	public byte[] decrypt(String password, byte[] data) throws DENException {
		try {
			// The conversion scheme must match the one used by encrypt(byte[], String) for the
			// derived key to be equal.
			return recipient(data).getContent(new JcePasswordEnvelopedRecipient(password.toCharArray())
					.setPasswordConversionScheme(PasswordRecipient.PKCS5_SCHEME2_UTF8));
		} catch (DENException e) {
			throw e;
		} catch (Exception e) {
			throw new DENException("decryption with password failed: " + e.getMessage(), e);
		}
	}

	/**
	 * The content of data enveloped for the holder of the symmetric key.
	 */
	public byte[] decrypt(byte[] key, byte[] data) throws DENException {
		try {
			// The key must be the AES key given to encrypt(byte[], byte[], byte[]); the
			// recipient's key id is not compared.
			return recipient(data).getContent(new JceKEKEnvelopedRecipient(new SecretKeySpec(key, "AES")));
		} catch (DENException e) {
			throw e;
		} catch (Exception e) {
			throw new DENException("decryption with symmetric key failed: " + e.getMessage(), e);
		}
	}

	/**
	 * The content of data enveloped for the owner of the private key of the key store's alias.
	 */
	public byte[] decrypt(byte[] data, KeyStore ks, String alias, String password) throws DENException {
		try {
			// getKey() returns null for an unknown alias. The instanceof test rejects that and
			// secret-key entries with a specific message, which the DENException catch passes on
			// unchanged.
			Key key = ks.getKey(alias, password.toCharArray());
			if (!(key instanceof PrivateKey))
				throw new DENException("no private key for '" + alias + "'");
			return recipient(data).getContent(new JceKeyTransEnvelopedRecipient((PrivateKey) key));
		} catch (DENException e) {
			throw e;
		} catch (Exception e) {
			throw new DENException("decryption with certificate '" + alias + "' failed: " + e.getMessage(), e);
		}
	}

	/**
	 * The data signed (SHA256withRSA) with the private key of the key store's alias, the signer's
	 * certificate included.
	 */
	public byte[] sign(byte[] data, KeyStore ks, String alias, String password) throws DENException {
		try {
			X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
			// A missing alias leaves the key null, and the NullPointerException at
			// key.getAlgorithm() is reported as a signing failure.
			PrivateKey key = (PrivateKey) ks.getKey(alias, password.toCharArray());
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			// The signature algorithm name is built from the key's algorithm; for example, an RSA
			// key gives "SHA256withRSA".
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
					.build(new JcaContentSignerBuilder("SHA256with" + key.getAlgorithm()).build(key), cert));
			// The signer's certificate is embedded so that verifySignature() can find it by signer
			// id without any outside store.
			gen.addCertificates(new JcaCertStore(Arrays.asList(cert)));
			// true encapsulates the content in the signed data, which is what lets
			// verifySignature() return it.
			return gen.generate(new CMSProcessableByteArray(data), true).getEncoded();
		} catch (Exception e) {
			throw new DENException("signing with '" + alias + "' failed: " + e.getMessage(), e);
		}
	}

	/**
	 * The content of signed data; with validate, each signature must verify with its signer's
	 * certificate.
	 */
	public byte[] verifySignature(byte[] data, boolean validate) throws DENException {
		try {
			CMSSignedData signed = new CMSSignedData(data);
			// Without validate, the content is returned unchecked.
			if (validate) {
				Store<X509CertificateHolder> certs = signed.getCertificates();
				for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
					@SuppressWarnings("unchecked")
					Collection<X509CertificateHolder> match = certs.getMatches(signer.getSID());
					if (match.isEmpty() || !signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(match.iterator().next())))
						throw new DENException("the signature of the data does not verify");
				}
			}
			// For detached signed data, getSignedContent() returns null, and the resulting
			// exception is reported as no valid signed data.
			return (byte[]) signed.getSignedContent().getContent();
		} catch (DENException e) {
			throw e;
		} catch (Exception e) {
			throw new DENException("no valid signed data: " + e.getMessage(), e);
		}
	}

	/**
	 * The data with its SHA-256 digest (CMS digested data).
	 */
	public byte[] digest(byte[] data) throws DENException {
		try {
			// The DigestedData is built by hand: the SHA-256 hash of the raw bytes, with the bytes
			// encapsulated as plain data.
			AlgorithmIdentifier sha256 = new AlgorithmIdentifier(org.bouncycastle.asn1.nist.NISTObjectIdentifiers.id_sha256);
			byte[] hash = java.security.MessageDigest.getInstance("SHA-256").digest(data);
			DigestedData digested = new DigestedData(sha256, new ContentInfo(CMSObjectIdentifiers.data, new DEROctetString(data)), hash);
			// Wrapped in a digestedData ContentInfo, so checkData() reports DIGESTED_DATA and
			// verifyDigest() can parse the result.
			return new ContentInfo(CMSObjectIdentifiers.digestedData, digested).getEncoded();
		} catch (Exception e) {
			throw new DENException("digesting failed: " + e.getMessage(), e);
		}
	}

	/**
	 * The content of digested data whose digest matches it.
	 */
	public byte[] verifyDigest(byte[] data) throws DENException {
		try {
			CMSDigestedData digested = new CMSDigestedData(data);
			// verify() recomputes the digest with the algorithm named in the structure and
			// compares it with the stored one.
			if (!digested.verify(new JcaDigestCalculatorProviderBuilder().build()))
				throw new DENException("the digest of the data does not match");
			return (byte[]) digested.getDigestedContent().getContent();
		} catch (DENException e) {
			throw e;
		} catch (Exception e) {
			throw new DENException("no valid digested data: " + e.getMessage(), e);
		}
	}
}
