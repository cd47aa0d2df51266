/*
 * Checks whether the certificates that signed a CMS structure were revoked at the time of signing,
 * using either CRLs embedded in the CMS or CRLs fetched from the certificates' distribution points
 * or a configured file. _verifyCRL walks the signers, picks a reference date (signing time, or a
 * time stamp's generation time) and sends each signer certificate either to the store-based
 * _isRevoked or to _fetchAndCheckCertificateCRLs. Fetching goes through
 * _getCrlDistributionPointsOrCFG for the URL list, _isPreferedCrlProtokoll to filter them and
 * _downloadCRL to pick HTTP, LDAP or a generic URL reader. Downloaded CRLs are cached per URL in a
 * caller-supplied map, so repeated URLs are fetched once per map.
 */
package com.lanbelor.ets.etsi.CRL;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.CRLCfg;
import com.lanbelor.ets.etsi.util.ESUtil;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoETS;
import com.lanbelor.security.pki.ca.crl.CRLReader;
import com.lanbelor.susi.core.filter.SusiCOBFilter;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.translog.log.msg.STL;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.CertException;
import org.bouncycastle.cert.X509CRLEntryHolder;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.Selector;
import org.bouncycastle.util.Store;
import org.bouncycastle.x509.extension.X509ExtensionUtil;
import org.bouncycastle.x509.util.StreamParsingException;

/**
 * CertificateRevokedTool for handling CRL download validation
 */
public class CertificateRevokedTool {
	/**
	 * Used only to read the signing time from a signer's attributes.
	 */
	private final ESUtil util = new ESUtil();
	private final STL log;

	/**
	 * create new CertificateRevokedTool instance
	 * @param log STL interface
	 */
	public CertificateRevokedTool(STL log) {
		this.log = log;
	}
    
	/**
	 * verify attached CRL
	 * @param cms signed data with attached CRLs
	 * @throws SException if one check failed
	 */
	public void verifyAttachedCRL(SusiCOBFilter csFilter, List<String> preferedCrlFilter, CMSSignedData cms, CRLCfg crlcfg) throws SException {
		// Requires the CMS to carry at least one CRL; getMatches(null) returns every CRL in the
		// store, so an empty result means none was attached.
		log.debug("verifyAttachedCRL");
		Store crlStore = cms.getCRLs();
		if (crlStore.getMatches(null).isEmpty()) {
			throw new SException(SExceptionInfoETS.ETS_CRLVALIDATIONFAILED, "eSignatur missing CRL regarding the CAdES-LT Type", this.getClass().getSimpleName());
		}
		_verifyCRL(csFilter, preferedCrlFilter, cms, crlStore, true, crlcfg);
	}	


	/**
	 * Rethrows SException unchanged and wraps any other failure as ETS_CRLVALIDATIONFAILED, so
	 * callers see a single exception type. crlMap is shared by all signers of one call, so a CRL
	 * URL listed by several signers is downloaded only once.
	 */
	@SuppressWarnings({ "unchecked"})
	private void _verifyCRL(SusiCOBFilter csFilter, List<String> preferedCrlFilter, CMSSignedData cms, Store crlStore, boolean attachedCRL, CRLCfg crlcfg) throws SException {
		try {
			Store certs = cms.getCertificates();

			HashMap<String, X509CRL> crlMap = new HashMap<String, X509CRL>();
			SignerInformationStore signers = cms.getSignerInfos();
			for (SignerInformation sigInfo:signers.getSigners()) {
				// Only the first certificate matching the signer identifier is used; a signer with
				// no matching certificate aborts the whole check.
				Collection certCollection = certs.getMatches((Selector) sigInfo.getSID());
				Iterator certIt = certCollection.iterator();

				if ((certIt != null) && (certIt.hasNext())) {
					X509CertificateHolder cert = (X509CertificateHolder) certIt.next(); 

					Date cDate = null;
					// For ordinary signed data the reference date is the signer's signing time;
					// for a time stamp token (content type TSTInfo) the token's signed data is
					// checked the same way first and then its generation time becomes the
					// reference date.
					if (!cms.getSignedContentTypeOID().equals(PKCSObjectIdentifiers.id_ct_TSTInfo.getId())) {
						cDate = util.getSignatureTime(sigInfo);
					} else {
						TimeStampToken timeStampToken = new TimeStampToken(cms);

						_verifyCRL(csFilter, preferedCrlFilter, timeStampToken.toCMSSignedData(), crlStore, attachedCRL, crlcfg);
						cDate = timeStampToken.getTimeStampInfo().getGenTime();
					}
					// Attached mode checks against every CRL in the CMS store; otherwise CRLs are
					// resolved from the certificate or configuration and downloaded as needed.
					if (attachedCRL) {
						_isRevoked(cDate, cert, crlStore);
					} else {
						_fetchAndCheckCertificateCRLs(csFilter, preferedCrlFilter, crlMap, cDate, cert, crlcfg);					
					}
				} else {
					throw new SException(SExceptionInfoETS.ETS_CRLVALIDATIONFAILED, "CertificationStore for cms doesn't contain certificate with SerialNumber:" +sigInfo.getSID().getSerialNumber()+"", this.getClass().getSimpleName());
				}
			}
		} catch (SException e) {
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfoETS.ETS_CRLVALIDATIONFAILED, "verify CRL:" + e.getMessage(), this.getClass().getSimpleName(), e);
		} 
	}

	/**
	 * Returns the URL list for a certificate. A configured CRL path that exists on disk takes
	 * precedence and is returned alone as a file URL; only without it are the certificate's
	 * cRLDistributionPoints read.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes"})
	private List<String> _getCrlDistributionPointsOrCFG(X509CertificateHolder cert, CRLCfg crlcfg) throws SException {
		try {
			List<String> crlUrls = new ArrayList<>();
			if (crlcfg != null && crlcfg.getCrlPath() != null && crlcfg.getCrlPath().exists()) {
				log.debug("return configured CRL:" + crlcfg.getCrlPath());
				crlUrls.add(crlcfg.getCrlPath().toURL().toString());
				return crlUrls;
			}

			Extension extension = cert.getExtensions().getExtension(Extension.cRLDistributionPoints);
			// A certificate without the extension yields an empty list, which the fetch-and-check
			// path later treats as an error unless the certificate is self-signed.
			if (extension == null) {
				log.debug("_getCrlDistributionPoints: no extension for cRLDistributionPoints found for Certificate with SerialNumber="
			+ cert.getSerialNumber());
				return crlUrls;
			}

			byte[] extVal;
			extVal = extension.getExtnValue().getEncoded();

			CRLDistPoint distPoint = CRLDistPoint.getInstance(X509ExtensionUtil.fromExtensionValue(extVal));
			for (DistributionPoint dp:distPoint.getDistributionPoints()) {
				DistributionPointName dpn = dp.getDistributionPoint();
				if (dpn != null) {
					// Only full-name distribution points are used, and within them only URI
					// entries; relative names and other general-name types are skipped.
					if (dpn.getType() == DistributionPointName.FULL_NAME)
					{
						GeneralName[] genNames = GeneralNames.getInstance(dpn.getName()).getNames();

						for (int j = 0; j < genNames.length; j++)
						{
							if (genNames[j].getTagNo() == GeneralName.uniformResourceIdentifier)
							{
								String url = DERIA5String.getInstance(genNames[j].getName()).getString();

								crlUrls.add(url);
							}
						}
					}
				}

			}
			log.debug("getCrlDistributionPoints from Cert:" + crlUrls);
			return crlUrls;
		} catch (Exception e) {
			throw new SException(SExceptionInfoETS.ETS_CRLVALIDATIONFAILED, "[SerialNr= " + cert.getSerialNumber() + "] :" + e.getMessage(), this.getClass().getSimpleName(), e);
		} 
	}

    /**
     * Validate given CRL signatur from the signers cert, given as param
     * @param crl crl to check
     * @param crlIssuerCert cert of CRL signer 
     * @throws OperatorCreationException
     * @throws CertificateException
     * @throws CertException
     * @throws Exception if signature not valid
     */
	public void isCRLSignatureValid(X509CRLHolder crl, X509CertificateHolder crlIssuerCert) throws OperatorCreationException, CertificateException, CertException, Exception 
	{
		// Builds a verifier from the issuer certificate's public key; a mismatch is reported as a
		// plain Exception rather than SException.
		if (!crl.isSignatureValid(new JcaContentVerifierProviderBuilder().build(crlIssuerCert)))
		{
			throw new Exception("CRL signature not valid");
		}
	}

	/**
	 * Looks up the certificate only by serial number. Revocation counts only if the reference date
	 * is strictly after the revocation date: revoked at 10:00, signed at 10:00 passes, signed at
	 * 10:01 throws ETS_CERTREVOKED.
	 */
	private void _isRevoked(Date timeStampDate, X509CRLHolder crl, X509CertificateHolder cert) throws SException{
		X509CRLEntryHolder crlentry = crl.getRevokedCertificate(cert.getSerialNumber());
		if (crlentry == null) {
			log.debug("provided certificate is not part of CRL list:" + crl.getIssuer());
			return;
		}
		Date revocDate = crlentry.getRevocationDate();
		if (timeStampDate.compareTo(revocDate) > 0) {
			throw new SException(SExceptionInfoETS.ETS_CERTREVOKED, "[SerialNr= " + cert.getSerialNumber() + "] is revoked since "+revocDate.toString() +" which is older than Date:"+timeStampDate.toString(), this.getClass().getSimpleName());
		}
	}

	/**
	 * Same rule as the holder variant above, for a JCA X509CRL as produced by the download methods
	 * and the cache map.
	 */
	private void _isRevoked(Date timeStampDate, X509CRL crl, X509CertificateHolder cert) throws SException{
		X509CRLEntry crlentry = crl.getRevokedCertificate(cert.getSerialNumber());
		if (crlentry == null) {
			log.debug("_isRevoked: provided certificate is not part of CRL list");
			return;
		}
		Date revocDate = crlentry.getRevocationDate();
		if (timeStampDate.compareTo(revocDate) > 0) {
			throw new SException(SExceptionInfoETS.ETS_CERTREVOKED, "[SerialNr= " + cert.getSerialNumber() + "] is revoked since "+revocDate.toString() +" which is older than Date:"+timeStampDate.toString(), this.getClass().getSimpleName());
		}
	}

	/**
	 * check if given certificate is revoked
	 * @param timeStampDate timesamp
	 * @param cert certificate to check
	 * @param crlStore crl relevant store for the given certificate
	 * @throws SException
	 */
	public void isRevoked(Date timeStampDate, X509CertificateHolder cert, Store crlStore) throws SException{
		_isRevoked(timeStampDate, cert, crlStore);
	}

	/**
	 * Every CRL in the store is checked, whatever its issuer; the first CRL listing the serial
	 * number before the reference date throws.
	 */
	@SuppressWarnings("unchecked")
	private void _isRevoked(Date timeStampDate, X509CertificateHolder cert, Store crlStore) throws SException{
		log.debug("verifyCRLs with  CRLStore");
		Collection<?> cl = crlStore.getMatches(null);
		for (Object t: cl) {
			X509CRLHolder crl = (X509CRLHolder) t;
			_isRevoked(timeStampDate, crl, cert);
		}
	}

	private X509CRL _downloadCRLFromWeb(SusiCOBFilter csFilter, String crlURL) throws CertificateException, IOException, CRLException, CodeSystemException, SException {
		InputStream crlStream = null;
		try {
			// A URL that the filter maps to a configured web service endpoint is fetched through
			// SusiHttpClient with that endpoint's settings; otherwise a direct URLConnection is
			// opened.
			if ((csFilter != null) && (csFilter.wsEndoint4Url(crlURL) != null)) {
				WSE destinationUrl = csFilter.wsEndoint4Url(crlURL);
				SusiHttpClient clnt = new SusiHttpClient(destinationUrl, log, "CRL", null, true);
				crlStream = clnt.connect(SusiHttpClient.HttpMethod.GET).getInputStream();	
			} else {
				URL u = new URL(crlURL);
				crlStream = u.openConnection().getInputStream();
			}



			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			return (X509CRL)cf.generateCRL(crlStream);
		} finally {
			if (crlStream != null) {
				crlStream.close();
			}
		}
	}

	/**
	 * The CRL URL itself becomes the JNDI provider URL, so the empty name passed to getAttributes
	 * addresses the entry the URL points to.
	 */
	private X509CRL _downloadCRLFromLDAP(String crlURL) throws NamingException, CertificateException, CRLException, SException {
		Map<String, String> env = new Hashtable<String, String>();
		env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(javax.naming.Context.PROVIDER_URL, crlURL.toString());

		DirContext ctx = new InitialDirContext((Hashtable) env);
		try {
		Attributes avals = ctx.getAttributes("");
		Attribute aval = avals.get("certificateRevocationList;binary");
		byte val[] = (byte[]) aval.get();
		// An empty or null binary attribute is reported as a CRL validation failure instead of
		// being passed to the parser.
		if ((val == null) || (val.length == 0)){
			throw new SException(SExceptionInfoETS.ETS_CRLVALIDATIONFAILED, "Download CRL from: " + crlURL + " failed, can't get ldap attibute 'certificateRevocationList;binary'.", this.getClass().getSimpleName());
		} else {
			InputStream inStream = new ByteArrayInputStream(val);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			return (X509CRL)cf.generateCRL(inStream);
		}
		} finally {
			// The directory context is closed in every case, including after the SException above.
			ctx.close();
		}
	}

	private X509CRL _downloadCRL(SusiCOBFilter csFilter, String crlURL) throws SException {
		try {
			log.debug("download CRL from:" + crlURL);
			if (crlURL.startsWith("http://") || crlURL.startsWith("https://")) {
				return _downloadCRLFromWeb(csFilter, crlURL);
			} else if (crlURL.startsWith("ldap://")){
				return _downloadCRLFromLDAP(crlURL);
			} else {
				return CRLReader.readX509CRL(new URL(crlURL));
			}
		} catch (SException e) {
			throw e;
		}catch (Exception e) {
			throw new SException(SExceptionInfoETS.ETS_CRLVALIDATIONFAILED, "downloadCRL:" + e.getMessage(), this.getClass().getSimpleName(), e);
		} 
	}

	private boolean _isPreferedCrlProtokoll(String crlUrl, List<String> preferedCrlFilter) {
		System.out.println("_isPreferedCrlProtokoll preferedCrlFilter:" + preferedCrlFilter + " crlUrl:" + crlUrl);
		
		if (preferedCrlFilter == null) {
			return true;
		}
		for (String prot:preferedCrlFilter) {
			if (crlUrl.startsWith(prot)) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * get preferable crls based on certificates crlDistribution field
	 * @param csFilter CodeSystemFilter for downloading the crl
	 * @param preferedCrlFilter List for prefered crl url
	 * @param cert certificate for which crl is required
	 * @param origlist list of already known crls
	 * @param crlcfg optinal crl configuration
	 * @param chachedCrlMap already known crls, key=crlurl, value crl
	 * @return list of crl
	 */
	public List<X509CRLHolder> fetchWithoutCheckCRLs(SusiCOBFilter csFilter, List<String> preferedCrlFilter, X509CertificateHolder cert, List<X509CRLHolder> origlist, 
		CRLCfg crlcfg, HashMap<String, X509CRL> chachedCrlMap) throws CRLException, IOException, CertificateException, NamingException, StreamParsingException, CodeSystemException, SException {
		// Works on a copy, so the caller's origlist is not modified; it may be null.
		List<X509CRLHolder> list = new ArrayList<>();
		if (origlist != null) {
			list.addAll(origlist);
		}
		List<String> crlDistPoints = _getCrlDistributionPointsOrCFG(cert, crlcfg);

		for (String crlDPurl:crlDistPoints) {
			X509CRL crl = chachedCrlMap.get(crlDPurl);
			// A URL already in the cache map is skipped entirely, so its CRL is neither downloaded
			// again nor added to the returned list.
			if (crl != null) {
				log.debug("found X509CRL for "+crlDPurl + " in map.");
				continue;
			}
			if (!_isPreferedCrlProtokoll(crlDPurl, preferedCrlFilter)) {
				continue;
			}

			crl = _downloadCRL(csFilter, crlDPurl);
			// Caching before re-encoding means a later call with the same map will skip this URL.
			chachedCrlMap.put(crlDPurl, crl);
			
			// The JCA CRL is re-encoded into a Bouncy Castle holder so the list has one type with
			// the CRLs the caller passed in.
			X509CRLHolder crlHolder = new X509CRLHolder(crl.getEncoded());
			list.add(crlHolder);
		}
		log.debug("CRLs downloaded:" + list.size() + " " + list);
		return list;
	}

	/**
	 * check crls against given certificate
	 * @param csFilter CodeSystemFilter for downloading the crl
	 * @param preferedCrlFilter List for prefered crl url
	 * @param chachedCrlMap already known crls, key=crlurl, value crl
	 * @param timeStampDate timestamp, for which certificate status information needs to be validated
	 * @param cert certificate, which needs to be validated
	 * @param crlcfg optinal crl configuration
	 * @return map of known crls, key=crlurl, value crl
	 */
	public HashMap<String, X509CRL> fetchAndCheckCertificateCRLs(SusiCOBFilter csFilter, List<String> preferedCrlFilter, HashMap<String, X509CRL> chachedCrlMap, Date timeStampDate, 
		X509CertificateHolder cert, CRLCfg crlcfg) throws SException {
		// The returned map is the same instance as chachedCrlMap, now holding any CRLs downloaded
		// here.
		return _fetchAndCheckCertificateCRLs(csFilter, preferedCrlFilter, chachedCrlMap, timeStampDate, cert,crlcfg);
	}
	
	private HashMap<String, X509CRL> _fetchAndCheckCertificateCRLs(SusiCOBFilter csFilter, List<String> preferedCrlFilter, HashMap<String, X509CRL> chachedCrlMap, Date timeStampDate, X509CertificateHolder cert, CRLCfg crlcfg) throws SException {
		log.debug("verifyCertificateCRLs.");
		List<String> crlDistPoints = _getCrlDistributionPointsOrCFG(cert, crlcfg);
		// Stays false unless at least one CRL, cached or downloaded, was checked against the
		// certificate; URLs rejected by the protocol filter do not count.
		boolean checked = false;

		for (String crlDPurl:crlDistPoints) {
			X509CRL crl = chachedCrlMap.get(crlDPurl);
			if (crl != null) {
				log.debug("found X509CRL for "+crlDPurl + " in map.");
				// a cached CRL must still be checked against this certificate
				_isRevoked(timeStampDate, crl, cert);
				checked = true;
				continue;
			}

			if (!_isPreferedCrlProtokoll(crlDPurl, preferedCrlFilter)) {
				continue;
			}
			
			crl = _downloadCRL(csFilter, crlDPurl);
			chachedCrlMap.put(crlDPurl, crl);
			_isRevoked(timeStampDate, crl, cert);
			checked = true;
		}
		if (!checked) {
			// A certificate whose issuer equals its subject (self-signed, e.g. a root) may pass
			// without any CRL; any other certificate with no usable CRL fails validation.
			if (!cert.getIssuer().equals(cert.getSubject())) {
				throw new SException(SExceptionInfoETS.ETS_CRLVALIDATIONFAILED, "Can't check CRL. Neither the Certificate nor the Configuration (CRL) contains usable CrlDistributionPoints. ", this.getClass().getSimpleName());
			} else {
				log.debug("No CRL found for Root Cert with SerialNumber="+cert.getSerialNumber()+".");
			}
		}
		return chachedCrlMap;
	}
}
