package com.lanbelor.ets.etsi.certs;

import com.lanbelor.config.interfaces.security.CRLCfg;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.ets.etsi.CRL.CertificateRevokedTool;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoETS;
import com.lanbelor.susi.core.filter.SusiCOBFilter;
import com.lanbelor.translog.log.msg.STL;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.X509CertificateHolder;

/**
 * Tool for certificate checks
 */
public class CertUtil {
	
	public final static String ExtendedKeyUsage_TimeStampingOID = "1.3.6.1.5.5.7.3.8";
	
	/**
	 * Check given Certificate has specified extendedKeyUsage.
	 * @param cert
	 * @param oid
	 * @throws CertificateParsingException
	 * @throws SException
	 */
	public void checkCertificateExtension(X509Certificate cert, String oid) throws CertificateParsingException, SException{
		List extku = cert.getExtendedKeyUsage();
		if( extku == null || !extku.contains(oid))
					throw new SException(
							com.lanbelor.exception.info.SExceptionInfoETS.ETS_CERTVALIDATIONFAILED,
							"certificate with serialNr:" +cert.getSerialNumber() + " doesn't contain ExtendedKeyUsage with oid =  [" + oid + "]. ExtendedKeyUsage: "+ extku,
							this.getClass().getSimpleName());
	}
	
	/**
	 * Validates every certificate of the keystore alias chain. Checks revocation against the
	 * local CRL if configured, else fetches the CRLs of the certificate.
	 * Throws error if a certificate is revoked.
	 * @param SSLcsFilter
	 * @param preferedCrlFilter
	 * @param keyStoreCfg
	 * @param crlcfg
	 * @param log
	 * @throws SException
	 */
	public void fetchCrlAndCheckRevokation(SusiCOBFilter SSLcsFilter,List<String> preferedCrlFilter, KeyStoreCfg keyStoreCfg, CRLCfg crlcfg,STL log) throws SException{
		// fetch all crls and cache.
		HashMap<String, X509CRL> chachedCrlMap = new HashMap<>();
		
		// get from cert all cert chain
		List<X509Certificate> cert = keyStoreCfg.keystoreAliasCertificateChain();
		
		// validate cert chain
		for(X509Certificate c:cert)
			_validateCert(SSLcsFilter,preferedCrlFilter,c,crlcfg,chachedCrlMap,log);
	}
	
	
	private void _validateCert(SusiCOBFilter SSLcsFilter, List<String> preferedCrlFilter,
			X509Certificate cert,CRLCfg crlcfg,HashMap<String, X509CRL> chachedCrlMap,STL log) throws SException{
		
		log.debug("start Certificate validation #:" + cert.getSerialNumber());
		
		X509CertificateHolder bccert = null;
		
		try {
			bccert = new X509CertificateHolder(cert.getEncoded());
			cert.checkValidity();
		} catch (CertificateExpiredException |  CertificateNotYetValidException | CertificateEncodingException | IOException e) {
			throw new SException(
					com.lanbelor.exception.info.SExceptionInfoETS.ETS_CERTVALIDATIONFAILED,
					"["+ "SerialNr= " +cert.getSerialNumber() +"]" +", " +e.getMessage(),
					this.getClass().getSimpleName(),e);
		} 
		
		// check revoked.
		// prefer local attached CRL if existing, else fetch from Url
		if(crlcfg != null && crlcfg.getCrlPath() != null && crlcfg.getCrlPath().exists()){
			log.debug("used lokal configured CRL for verification");
			if(crlcfg.isRevoked(cert))
				throw new SException(com.lanbelor.exception.info.SExceptionInfoETS.ETS_CERTREVOKED, 
						"2) TSA certificate with serialNr:" +cert.getSerialNumber() +" is revoked by local crl configuration.", 
						this.getClass().getSimpleName());
		}else{
			log.debug("used Cert CRL for verification");
			
			// verify cert not revoked
			new CertificateRevokedTool(log).fetchAndCheckCertificateCRLs(SSLcsFilter,
					preferedCrlFilter, chachedCrlMap, new Date(), bccert,crlcfg);
		}
		log.debug("stop Certificate validation.");
	}
	
	public X509Certificate convert(X509CertificateHolder bccert) throws SException{
		// transform bouncy cert to standard java cert
		try{
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			return (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(bccert.getEncoded()));
		}
		catch(Exception e){
			throw new SException(
					com.lanbelor.exception.info.SExceptionInfoETS.ETS_CERTVALIDATIONFAILED,
					"Can't convert certificate with SerialNr.:" +bccert.getSerialNumber(),
					this.getClass().getSimpleName());
		}
	}
	
	/**
	 * function to find cert with a given subject for a certList provided
	 * @param list - List of Certificates to be searched - will not be converted internally
	 * @param pr - searched subjectDN
	 * @param log
	 * @return X509Certificate or null if not found
	 */
	private X509Certificate _getCertWithSubject(List<X509Certificate> list, X500Principal pr,STL log){
		// get cert and verify next in path
		for(X509Certificate cert:list){
			// compare subject of cert to reach to next in chain
			X500Principal subject = cert.getSubjectX500Principal();
			
			if(pr.equals(subject)){
				return cert;
			}
		}
		return null;
	}
	
	/**
	 *  returns whether given cert is a CA
	 * @param cert
	 * @param log
	 * @return true or false
	 * @throws SException
	 */
	private boolean _isCA(X509Certificate cert,STL log) throws SException{
		try{
			// -1 means the cert has no CA basic constraint
			if (cert.getBasicConstraints() == -1)
				return false;
			log.debug("cert [serialNr.:"+cert.getSerialNumber() +"] is CA.");
			return  true;
		}
		catch(Exception e){
			throw new SException(
					com.lanbelor.exception.info.SExceptionInfoETS.ETS_CRLVALIDATIONFAILED,
					"[SerialNr= " +cert.getSerialNumber() +"] :" +e.getMessage(),
					this.getClass().getSimpleName(),e);
		}
	}
	
	/**
	 * Verifies the certification path of the given certs and checks CA certs against the truststore.
	 *
	 * @param certs
	 * @param trustcfg
	 * @param log
	 * @throws SException
	 */
	public void verifyPathAndTrust(List<X509Certificate> certs,TrustStoreCfg trustcfg,STL log) throws SException{
		
		log.debug("verifyPathAndTrust: got " +certs.size() + " certs. Generate Cert Path. " +
		 trustcfg);
		
		// verify certificate chain
		// try to verify cert chain, need to validate each cert issued by CA.
		
		log.debug("start verifying certification chain");
		try{
			// get all certs for the signer
			for(X509Certificate cert:certs){

				X500Principal subject = cert.getSubjectX500Principal();
				X500Principal issuer  = cert.getIssuerX500Principal();
				
				log.debug("searching for cert with Issuer [" +issuer + "] for subject [" +subject + "]");
				
				// get cert and verify next in path
				X509Certificate parentCert = null;

				if(!subject.equals(issuer))
					parentCert  = _getCertWithSubject(certs,issuer,log);
				
				// verify itself
				if(parentCert == null && _isCA(cert, log)){
					// cert is ca cert. Ensure it's part of trust truststore.
					log.debug("it's an CA cert.");
					// trust store should contain one or more trusted public keys, one for each certificate
					// to be trusted, each in the form of a self-signed certificate (a certificate which
					// contains the trusted public key and is signed by the corresponding private key).
					if(trustcfg == null || trustcfg.trustedCertificates() == null || trustcfg.trustedCertificates().size() <= 0 ){
						log.debug("No truststore configured, can't check if CA cert part of truststore.");
					}
					else{
						log.debug("check if cert part of truststore.");
						// check if cert part of trust store
						List<X509Certificate> list = trustcfg.trustedCertificates();
						X509Certificate trustcert = _getCertWithSubject(list,issuer,log);
						
						if(trustcert == null)
							throw new SException(
									com.lanbelor.exception.info.SExceptionInfoETS.ETS_CERTVALIDATIONFAILED,
									"Certification chain isn't valid. Got CA cert with SerialNr. ["+cert.getSerialNumber()  +"] but no cert from truststore with issuer [" +issuer + "]",
									this.getClass().getSimpleName());
						// verify cert against the trusted issuer cert
						cert.verify(trustcert.getPublicKey());
						log.debug("Found cert in truststore.");
					}	
				}
				else{
					// cert is not ca
					if(parentCert == null)
						throw new SException(
								com.lanbelor.exception.info.SExceptionInfoETS.ETS_CERTVALIDATIONFAILED,
								"Certification chain isn't valid. No cert with Subject [" +issuer + "] found.",
								this.getClass().getSimpleName());
					cert.verify(parentCert.getPublicKey());
				}
			}	
			
		}
		catch(Exception e){
			throw new SException(
					com.lanbelor.exception.info.SExceptionInfoETS.ETS_CERTVALIDATIONFAILED,
					"verifyPathAndTrust.",
					this.getClass().getSimpleName(),e);
		}
	}
}
