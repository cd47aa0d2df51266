/*
 * Creates and checks CAdES-B signatures with BouncyCastle CMS. signData takes the signing
 * certificate, chain and private key from the keystore configuration. It adds a
 * signing-certificate-v2 attribute that binds the signature to that certificate, and runs a
 * revocation check before signing. It then streams the data through a CMS stream generator into
 * memory and parses the result back into CMSSignedData. validate checks the signer count and
 * content type, then hashes the original data while verifying each signer against its embedded
 * certificate, and returns that hash.
 */
package com.lanbelor.ets.etsi.cades.B;

import com.lanbelor.config.interfaces.security.CRLCfg;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.ets.etsi.cades.cades.cades;
import com.lanbelor.ets.etsi.certs.CertUtil;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoETS;
import com.lanbelor.susi.core.filter.SusiCOBFilter;
import com.lanbelor.translog.log.msg.STL;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSAttributeTableGenerationException;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.crypto.io.DigestInputStream;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.CollectionStore;
import org.bouncycastle.util.Selector;

/**
 * The log and util members used below come from the cades base class.
 */
public class CAdES_B_Creator extends cades {

    public CAdES_B_Creator (STL log) throws SException {
        super (log);
    }

    /**
     * Creates a CAdES-B signature over the given data.
     * 
     * @param datain the data to sign
     * @param detached true for a detached signature
     * @param digestAlgorithm digest algorithm used for the signing certificate reference
     * @param signatureAlgorithm signature algorithm name
     * @throws SException
     */
    public CMSSignedData signData (
            SusiCOBFilter SSLcsFilter, List<String> preferedCrlFilter, 
            InputStream datain, boolean detached, String digestAlgorithm, String signatureAlgorithm, 
            KeyStoreCfg keyStoreCfg, CRLCfg crlcfg) throws SException {
        try {
            log.startPart(this.getClass(), "start signData");

            // The whole chain is re-encoded as BouncyCastle holders so it can be embedded in the
            // CMS certificate set; an encoding failure surfaces as ETS_CAdESBCreationError through
            // the generic catch.
            List<X509Certificate> certChain = keyStoreCfg.keystoreAliasCertificateChain();
            
            List<X509CertificateHolder> certChainHolder = new ArrayList<X509CertificateHolder>();
            for (X509Certificate c : certChain) {
                certChainHolder.add( new X509CertificateHolder (c.getEncoded() ) );
            }

            X509Certificate cert = keyStoreCfg.keyStoreAliasCertificate(); 

            // Checked before the key is read, so a missing alias certificate fails with the
            // specific keystore error rather than a wrapped one.
            if (cert == null) {
                throw new SException (SExceptionInfoETS.ETS_KEYSTOREALIASERROR, 
                        "keyStoreAliasCertificate return null.", this.getClass().getSimpleName());
            }                
            PrivateKey certKey = keyStoreCfg.keyStoreAliasKey(); 
            AlgorithmIdentifier digestAI = util.getDigestAlgorithmIdentifier(digestAlgorithm);

            // The hash covers the certificate's full DER encoding and uses the same algorithm as
            // digestAI, so the ESSCertIDv2 built below identifies exactly this certificate, with
            // issuer name and serial number added.
            byte[] digest = util.createDigest (digestAlgorithm, cert.getEncoded() );
            
            X500Name issuerName = X500Name.getInstance(cert.getIssuerX500Principal().getEncoded());
            SignerInfoGeneratorBuilder signerInfoGenBuilder = new SignerInfoGeneratorBuilder(new BcDigestCalculatorProvider() );
            final ESSCertIDv2 essCertidV2 = new ESSCertIDv2(digestAI, digest,  new IssuerSerial(issuerName, cert.getSerialNumber()));
            
            // Each signature starts from BouncyCastle's default signed attributes, adds
            // signingCertificateV2 built from essCertidV2, and drops the CMS algorithm-protection
            // attribute, so the signed attributes carry the certificate reference but not that
            // attribute.
            signerInfoGenBuilder.setSignedAttributeGenerator ( new CMSAttributeTableGenerator() {
                @Override
                public AttributeTable getAttributes(Map params) throws CMSAttributeTableGenerationException {
                    CMSAttributeTableGenerator attrGen = new DefaultSignedAttributeTableGenerator ();
                    AttributeTable table = attrGen.getAttributes(params);
                    return table.add(PKCSObjectIdentifiers.id_aa_signingCertificateV2 , new SigningCertificateV2(essCertidV2))
                            .remove(CMSAttributes.cmsAlgorithmProtect);
                }
            });

            X509CertificateHolder certificateHolder = new X509CertificateHolder (cert.getEncoded() ); 
            CMSSignedDataStreamGenerator gen = new CMSSignedDataStreamGenerator();

            // Runs before any signing step, so if the CRL fetch or revocation check throws, no
            // signature is produced.
            new CertUtil().fetchCrlAndCheckRevokation(SSLcsFilter, preferedCrlFilter, keyStoreCfg, crlcfg, log);  

            // The signer is built from the algorithm name and private key; an unknown name throws
            // here and is wrapped as ETS_CAdESBCreationError.
            ContentSigner sha1Signer = new JcaContentSignerBuilder(signatureAlgorithm).build(certKey); 
            gen.addSignerInfoGenerator( signerInfoGenBuilder.build(sha1Signer, certificateHolder) );

            // certStore
            gen.addCertificates ( new CollectionStore(certChainHolder) );

            // gen.open's flag means "encapsulate content", so detached=true yields false and the
            // signed data is left out of the output.
            boolean attachedSignature = !detached;

            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // The signature is written into memory; the caller's datain is read to the end but not
            // closed here.
            OutputStream sigOut = gen.open(bout, attachedSignature);

            IOUtils.copy(datain, sigOut);
            // Closing finishes the stream and writes the SignerInfo; reading bout before this
            // would give an incomplete structure.
            sigOut.close();

            // The finished encoding is parsed again so callers get a CMSSignedData object rather
            // than raw bytes.
            return util.readTokenAsCMS(bout.toByteArray());

        } catch (SException e) {
            throw e;
        } catch (Exception e) {
            throw new SException (SExceptionInfoETS.ETS_CAdESBCreationError, this.getClass().getSimpleName(), e);
        } finally {
            log.stopActPart();
        } 
    }

    /** 
     * Validate a CAdES-B signature 
     * @param digestAlg default is SHA256
     * @return the message digest calculated over the original data
     * @throws SException 
     */
    public byte[] validate(InputStream origDataIn, String digestAlg, CMSSignedData cms) throws SException {
        log.startPart(this.getClass(), "verify CAdES-B:" + cms.hashCode() );  
        
        // Runs before the try block, so a wrong signer count is thrown directly and is not
        // wrapped.
        this._checkSignerInformationCnt (cms);

        try { 
            if (cms.isDetachedSignature() ) {
                log.debug("verify detached new calculated data:");
            } else {
                log.debug("verify attached new calculated data:");
            }
            // Only the plain id-data content type is accepted; any other encapsulated type fails
            // before any hashing.
            if (!cms.getSignedContentTypeOID().equals( PKCSObjectIdentifiers.data.getId() )) {
                throw new SException (SExceptionInfoETS.ETS_WrongCMSContentType,
                        "CT should be " + PKCSObjectIdentifiers.data.getId(),
                        this.getClass().getSimpleName());
            }

            // A null or empty argument falls back to "SHA256"; for example "" becomes "SHA256",
            // while "SHA512" is kept.
            String digestAlgorithm = (digestAlg != null && digestAlg.length() != 0) ? digestAlg : "SHA256"; 
      
            // The digest stream wraps origDataIn and is handed to util.getSignerInformation with
            // the CMS, so the hash returned at the end covers whatever that call reads from the
            // original data.
            DigestInputStream digin = util.createDigestInputStream(origDataIn, digestAlgorithm);
            Iterator<SignerInformation> it = util.getSignerInformation (digin, cms, log);  
            while (it.hasNext()) {
                SignerInformation t = it.next();
                // The signer ID is matched against the embedded certificates; only the first match
                // is used, and no match at all is an error.
                Iterator<X509CertificateHolder> certIt = cms.getCertificates().getMatches(t.getSID()).iterator();
                if (!certIt.hasNext()) {
                    throw new SException (SExceptionInfoETS.ETS_CAdESValidationError,
                            "Can't verify SignerInformation, no certificate found.", 
                            this.getClass().getSimpleName() );
                }
                X509CertificateHolder cert = certIt.next();  
                SignerInformationVerifier sigVer = util.createSignerInformationVerifier(cert);
                // A false result, such as a mismatched message digest or a bad signature value,
                // becomes a validation error naming the certificate serial.
                boolean verified = t.verify( sigVer );
                log.debug("verify Doc with cert:" + cert.getSerialNumber());
                if (!verified) {
                    throw new SException (SExceptionInfoETS.ETS_CAdESValidationError,
                            "Can't verify signature with cert:" + cert.getSerialNumber(),
                            this.getClass().getSimpleName() );
                }
            }

            // The buffer is sized from the digest itself (32 bytes for SHA256); doFinal writes the
            // hash and resets the digest.
            byte[] messageDigest = new byte[digin.getDigest().getDigestSize()];
            digin.getDigest().doFinal(messageDigest, 0); 
            return messageDigest;
        } catch (SException e) {
            throw e;
        } catch (Exception e ) {
            throw new SException (SExceptionInfoETS.ETS_CAdESBValidationError, this.getClass().getSimpleName(), e);
        } finally {
            log.stopActPart();
        }
    }

}
