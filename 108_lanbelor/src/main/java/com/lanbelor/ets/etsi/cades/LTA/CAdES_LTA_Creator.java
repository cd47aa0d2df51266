/*
 * Adds and checks CAdES-LTA archive timestamps on a CMS signature that has one signer. resignData
 * hashes a document stream and signData takes a ready digest; both pass to _createCadesLTA. That
 * method builds an ATS hash index attribute, computes a message imprint from the old CMS, the
 * digest and that index, and gets an RFC 3161 token for the imprint. It then attaches the index to
 * the token and stores the token in the old CMS under ArchiveTSIdent. validate reverses this on
 * the last archive token: it checks the index, recomputes the imprint, compares digests and
 * verifies the token signature.
 */
package com.lanbelor.ets.etsi.cades.LTA;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.ets.etsi.cades.cades.cades;
import com.lanbelor.ets.tsa.client.ClientAudit;
import com.lanbelor.ets.tsa.client.TsRfc3161TokenRequestor;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoETS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.util.DateFormater;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.crypto.ExtendedDigest;
import org.bouncycastle.crypto.io.DigestInputStream;
import org.bouncycastle.operator.bc.BcDefaultDigestProvider;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.Selector;
import org.bouncycastle.util.encoders.Hex;

/**
 * Depends on the log and util fields and on _checkSignerInformationCnt, all inherited from cades.
 */
public class CAdES_LTA_Creator extends cades {

	//標準でArchiveTimeStampToken OIDは固定
	public static final ASN1ObjectIdentifier ArchiveTSIdent = new ASN1ObjectIdentifier("0.4.0.1733.2.4"); 
	
	/**
	 * The STL logger goes to cades, which holds it as the log field used by every method here.
	 */
	public CAdES_LTA_Creator(STL log) throws SException {
		super(log);
	}
	
	
	/**
	 * <div lang="ja-JP">タイムスタンプ付与(CAdES-LTA)</div>
	 * <div lang="en-US">Assign Time Stamp(CAdES-LTA)</div>
	 * 
	 * 
	 * @param MaxNonceRetries
	 * @param docIn タイムスタンプを付与するデータ
	 * @param fromName 電帳情報ヘッダのFrom
	 * @param audit 電帳情報ヘッダのAudit
	 * @param oldCms 前ハッシュCMS 
	 * @return
	 * @throws SException
	 * 
	 * 
	 */
	public CMSSignedData resignData(int MaxNonceRetries, InputStream docIn, String fromName, ClientAudit audit,
									CMSSignedData oldCms,  
									String digestAlgorithm, WSE tsaUrl, String tsaPolicyOID,
									TrustStoreCfg trustcfg
								)throws SException{
		try{
			log.startPart(getClass(), "start reSignData");
			// Runs before the stream is read, so a CMS the check rejects fails without consuming
			// docIn.
			_checkSignerInformationCnt(oldCms);
			ExtendedDigest localExtendedDigest = BcDefaultDigestProvider.INSTANCE.get(util.getDigestAlgorithmIdentifier(digestAlgorithm));
			DigestInputStream digin = new DigestInputStream(docIn, localExtendedDigest);
			// Reads byte by byte until end of stream so that all of docIn passes through the
			// digest; the bytes themselves are discarded.
			while(digin.read()!=-1){}
			// The buffer is sized from the digest in use, for example 32 bytes when
			// digestAlgorithm names SHA-256.
			byte[] messageDigest = new byte [ digin.getDigest().getDigestSize()];
			digin.getDigest().doFinal(messageDigest, 0);
			return _createCadesLTA(MaxNonceRetries, messageDigest, fromName, audit, oldCms, digestAlgorithm, tsaUrl, tsaPolicyOID, trustcfg);
		}catch(SException e){
			throw e;
		}catch(Exception e){
			throw new SException(SExceptionInfoETS.ETS_CAdESLTACreationError,getClass().getSimpleName(),e);
		}finally{
			// Closes the log part opened at the start of the method, on success or failure.
			log.stopActPart();
		}
	}

	/**
	 * <div lang="ja-JP">タイムスタンプ付与(CAdES-LTA)</div>
	 * <div lang="en-US">Assign Time Stamp(CAdES-LTA)</div>
	 * 
	 * @param MaxNonceRetries
	 * @param messageDigest ダイジェスト
	 * @param fromName 電帳情報ヘッダのFrom
	 * @param audit 電帳情報ヘッダのAudit
	 * @param oldCms 前ハッシュCMS 
	 * @param digestAlgorithm 
	 * @param tsaUrl
	 * @param tsaPolicyOID
	 * @param trustcfg
	 * @return
	 * @throws SException
	 */
	public CMSSignedData signData(int MaxNonceRetries, byte[] messageDigest, String fromName, ClientAudit audit,
									CMSSignedData oldCms,  
									String digestAlgorithm, WSE tsaUrl, String tsaPolicyOID,
									TrustStoreCfg trustcfg
								)throws SException{
		try{
			log.startPart(getClass(), "start signData");
			return _createCadesLTA(MaxNonceRetries, messageDigest, fromName, audit, oldCms, digestAlgorithm, tsaUrl, tsaPolicyOID, trustcfg);
		}catch(SException e){
			throw e;
		}catch(Exception e){
			throw new SException(SExceptionInfoETS.ETS_CAdESLTACreationError,getClass().getSimpleName(),e);
		}finally{
			log.stopActPart();
		}
	}

	
	/**
	 * <div lang="ja-JP">タイムスタンプメッセージインプリントハッシュアルゴリズム取得(CAdES-LTA)</div>
	 * <div lang="en-US">Get Time Stamp Message Imprint Hash Algorithm(CAdES-LTA)</div>
	 * 
	 * @param cms CMS
	 * @return ハッシュアルゴリズム
	 * @throws SException
	 */
	public String getLastTimeStampMessageImprintAlg(CMSSignedData cms)throws SException{
		// Called before the try block, so anything it throws is not wrapped as
		// ETS_CAdESLTAValidationError.
		SignerInformation sigInfo = _checkSignerInformationCnt(cms); 
		try{
			new cadesltaUtil(sigInfo, cms.getCertificates(), cms.getCRLs(), log);
			List<TimeStampToken> tsL = util.getSortedTimeStampTokenFromUnsignedAttributes(sigInfo, ArchiveTSIdent) ;
			log.debug("found "+tsL.size()+" TimeStampToken From UnsignedAttributes for:"+ArchiveTSIdent );
			if(tsL.isEmpty()){
				throw new SException(SExceptionInfoETS.ETS_CAdESLTAMISSINGTS,getClass().getSimpleName()); 
			}
			TimeStampToken timeStampToken=tsL.get(tsL.size()-1);
			// validate requires its messageDigestAlg to equal this same name, read from the same
			// last token.
			return util.getDigestAlgorithmNameFromToken(timeStampToken);
		}catch(SException e){
			throw e;
		}catch(Exception e){
			throw new SException(SExceptionInfoETS.ETS_CAdESLTAValidationError,getClass().getSimpleName(), e);
		}
	}
	
	/**
	 * <div lang="ja-JP">CAdES-LTA検証</div>
	 * <div lang="en-US">CAdES-LTA verification</div>
	 * 
	 * @param messageDigest
	 * @param messageDigestAlg
	 * @param cms
	 * @throws SException
	 * 
	 */
	public void validate(byte[] messageDigest, String messageDigestAlg, CMSSignedData cms) throws SException{
		// startPart comes before the try, and the finally block stops the part whatever the
		// outcome.
		log.startPart(getClass(), "verify CAdES-LTA:"+cms.hashCode());	
		try {
			//Check SignerInformation is only one in CMSSignedData
			SignerInformation sigInfo = _checkSignerInformationCnt(cms); 
			cadesltaUtil cadesutil = new cadesltaUtil(sigInfo, cms.getCertificates(), cms.getCRLs(), log);
			List<TimeStampToken> tsL = util.getSortedTimeStampTokenFromUnsignedAttributes(sigInfo, ArchiveTSIdent) ;
			log.debug("found "+tsL.size()+" TimeStampToken From UnsignedAttributes for:"+ArchiveTSIdent );
			if(tsL.isEmpty()){
				throw new SException(SExceptionInfoETS.ETS_CAdESLTAMISSINGTS,getClass().getSimpleName()); 
			}
			// Only the last token in the sorted list is checked; earlier archive timestamps are
			// not verified by this method.
			TimeStampToken timeStampToken=tsL.get(tsL.size()-1);
			// The generation time is used only in the debug log that follows.
			Date tsDate=timeStampToken.getTimeStampInfo().getGenTime();
			log.debug("start checking Archive Timestamp from date="+DateFormater.formatDate(tsDate)+" .");

			log.debug("validate AtsHashIndex.");			
			// The hash index is taken from the token and checked there; it becomes the third input
			// of the imprint, as the created attribute was at creation time.
			ASN1Sequence  atsHashIndex = cadesutil.validateAtsHashIndex(timeStampToken);
			byte[] messageImprint =cadesutil.createArchiveTimeStampTokenMessageImprintDigest(cms, messageDigest, atsHashIndex);
			String mD=util.getDigestAlgorithmNameFromToken(timeStampToken);	
			
			// A case-sensitive String.equals; the caller's messageDigest must have been computed
			// with the token's algorithm.
			if(!mD.equals(messageDigestAlg)){
				throw new SException(SExceptionInfoETS.ETS_CAdESLTAValidationError,"MessageDigest missmatch. TS have ["+mD+"] but got ["+messageDigestAlg+"]",getClass().getSimpleName());	
			}
			// At creation the TSA was sent the hash of the message imprint, so the imprint is
			// hashed again here before it is compared with the token's messageImprint digest.
			byte[] digest = util.createDigest(mD, messageImprint);
			byte[] messDig = timeStampToken.getTimeStampInfo().getMessageImprintDigest();
			String messDigHex = new String(Hex.encode(messDig), "UTF-8"); 
			String digestHex = new String(Hex.encode(digest), "UTF-8");
			log.debug(" len:"+digest.length+" orig. digest:"+messDigHex+" len:"+digest.length);
			log.debug("recalc. digest:"+digestHex+" len:"+messDig.length);
			log.debug("validate TS MessageImprintDigest.");
			if(!Arrays.equals(digest, messDig)){
				throw new SException(SExceptionInfoETS.ETS_CAdESLTASIGERROR, "TS signature changed.",getClass().getSimpleName());	
			}
			// Runs only after the imprint matches, so a content mismatch is reported as
			// ETS_CAdESLTASIGERROR and not as a signature failure.
			_validateTSsignature(timeStampToken);
			
		}catch(SException e){
			throw e;
		}catch(Exception e){
			throw new SException(SExceptionInfoETS.ETS_CAdESLTAValidationError,getClass().getSimpleName(), e);
		}finally{
			log.stopActPart();
		}
	}
	
	private CMSSignedData _createCadesLTA(int MaxNonceRetries, 
											byte[] messageDigest, 
											String fromName,
											ClientAudit audit,
											CMSSignedData oldCms,  
											String digestAlgorithm, 
											WSE tsaUrl,
											String tsaPolicyOID,
											TrustStoreCfg trustcfg
										) throws Exception{

		// Uses the first signer from the iterator; if the signer set is empty, next() throws
		// NoSuchElementException, which the public callers wrap as ETS_CAdESLTACreationError.
		SignerInformation siginfo = ((SignerInformation)oldCms.getSignerInfos().getSigners().iterator().next());
		cadesltaUtil cadesutil = new cadesltaUtil(siginfo, oldCms.getCertificates(), oldCms.getCRLs(), log);
		// The index is built with the same digestAlgorithm that later hashes the imprint and is
		// named in the request.
		Attribute atsHashIndex = cadesutil.createAtsHashIndexV3(digestAlgorithm);
		byte[] messageImprint =cadesutil.createArchiveTimeStampTokenMessageImprintDigest(oldCms, messageDigest, atsHashIndex);
		TimeStampToken tstoken = _requestTimestampToken( MaxNonceRetries, 
														 fromName,
														 audit,
														 messageImprint,
														 digestAlgorithm, 
														 tsaUrl,
														 tsaPolicyOID,
														 trustcfg
														);

		// Order matters: the index goes into the token's own unsigned attributes first, and only
		// then is the whole encoded token CMS added to the old CMS.
		CMSSignedData TimeStampTokenCMS = util.addUnsignedAttributesToCMSSignedData(atsHashIndex, tstoken.toCMSSignedData(), log);
		CMSSignedData cms = util.addUnsignedAttributesToCMSSignedData(ArchiveTSIdent,TimeStampTokenCMS.getEncoded(),  oldCms, log);
		// The certificates from the TSA token are copied into the resulting CMS.
		return util.copyTSCertToCMS(tstoken, cms, log);
	}
	

	private TimeStampToken _requestTimestampToken(int MaxNonceRetries,
													String fromName,
													ClientAudit audit,
													byte[] data, 
													String digestAlgorithm, 
													WSE tsaUrl,
													String tsaPolicyOID,
													TrustStoreCfg trustcfg
													) throws Exception{
		// The imprint is hashed here, and that hash is what the TSA timestamps; validate repeats
		// the same hash.
		byte[] digest = util.createDigest(digestAlgorithm, data);
		AlgorithmIdentifier hashAlgoid = util.getDigestAlgorithmIdentifier(digestAlgorithm);
		// A null or empty tsaPolicyOID becomes null. Any other value must be a valid dotted OID,
		// or the ASN1ObjectIdentifier constructor throws IllegalArgumentException.
		ASN1ObjectIdentifier policyId = (tsaPolicyOID==null || tsaPolicyOID.length()<=0)?null:new ASN1ObjectIdentifier(tsaPolicyOID);
		// Asks the TSA to include its certificate, which _validateTSsignature later looks up
		// inside the token.
		ASN1Boolean includeCertificate =  ASN1Boolean.getInstance(true); 
		return (new TsRfc3161TokenRequestor(audit, log))
				.requestTimestamp(MaxNonceRetries, fromName, hashAlgoid, digest, tsaUrl, policyId, includeCertificate, trustcfg, log);
	}
	
	
	private void _validateTSsignature(TimeStampToken tstoken) throws SException{
		// Selects certificates in the token that match its signer identifier. Only the first match
		// is used, and none found is an error.
		Iterator<X509CertificateHolder> certIt = tstoken.getCertificates().getMatches((Selector)tstoken.getSID()).iterator(); 
		if(!certIt.hasNext()){
			throw new SException(SExceptionInfoETS.ETS_CAdESLTAValidationError,"Can't verify SignerInformation, no certificate found.", getClass().getSimpleName());
		}

		X509CertificateHolder cert = certIt.next();
		try {
			log.debug("validate TS with cert:"+cert.getSerialNumber());
			// The verifier comes from the certificate embedded in the token; trustcfg is not used
			// on this path.
			SignerInformationVerifier sigVer = util.createSignerInformationVerifier(cert);
			tstoken.validate(sigVer);
		} catch (Exception e) {
			throw new SException(SExceptionInfoETS.ETS_CAdESLTAValidationError, getClass().getSimpleName(), e);	
		}
	}
	
	
}
