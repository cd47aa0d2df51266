package com.lanbelor.ets.tsa.client;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.ets.etsi.certs.CertUtil;
import com.lanbelor.ets.tsa.util.TsaPrintUtil;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoTSA;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.translog.log.msg.STL;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1StreamParser;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.tsp.MessageImprint;
import org.bouncycastle.asn1.tsp.TimeStampReq;
import org.bouncycastle.asn1.tsp.TimeStampResp;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorException;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * RFC 3161 client. It builds a time-stamp request, posts it to the TSA, checks the response
 * against the truststore and the request, and records audit values through ClientAudit.
 */
public class TsRfc3161TokenRequestor {
	private final ClientAudit clientAudit;
	private static SExceptionInfoTSA test = SExceptionInfoTSA.TSA_BADALG;
	
	public TsRfc3161TokenRequestor(ClientAudit audit, STL log) throws SException {
		this.clientAudit = audit;
	}
	
	/*
	 * Returns the policy OID for the given id, or null if no id is given.
	 * 
	 * @param tsaPolicyId
	 * @return
	 */
	public ASN1ObjectIdentifier getPolicyObjectIdentifier(String tsaPolicyId) throws OperatorException {
		// A null or empty id yields null, so the request carries no reqPolicy. Any other value
		// must be a dotted OID, otherwise the ASN1ObjectIdentifier constructor throws.
		return (tsaPolicyId == null || tsaPolicyId.length() == 0 ? null : new ASN1ObjectIdentifier(tsaPolicyId));
	}

	public void verifyTSCertAgainTruststore(TimeStampToken ts, TrustStoreCfg trustcfg, STL log) throws SException {
		log.debug("verifyTSCertAgainTruststore:"+trustcfg);
		CertUtil certutil = new CertUtil();
		List<X509Certificate> list = new ArrayList<X509Certificate>();
		// A null selector matches every certificate contained in the token.
		Collection<X509CertificateHolder> col = ts.getCertificates().getMatches(null);
		for (X509CertificateHolder cert : col) {
			list.add(certutil.convert(cert));
		}

		certutil.verifyPathAndTrust(list, trustcfg, log);
	}
	
	public TimeStampToken requestTimestamp(
			int MaxNonceRetries,
			String fromName,
			AlgorithmIdentifier hashAlgoid, byte[] hash, 
			WSE tsaUrl,
			ASN1ObjectIdentifier tsaPolicyId, 
			ASN1Boolean includecert, 
			TrustStoreCfg trustcfg, 
			STL log) throws SException {
		return _requestTimestampLOOP(MaxNonceRetries, fromName, hashAlgoid, hash, tsaUrl, tsaPolicyId, includecert, trustcfg, log,0);
	}
	
	private TimeStampToken _requestTimestampLOOP(
			int MaxNonceRetries,
			String fromName,
			AlgorithmIdentifier hashAlgoid, byte[] hash, 
			WSE tsaUrl,
			ASN1ObjectIdentifier tsaPolicyId, 
			ASN1Boolean includecert, 
			TrustStoreCfg trustcfg, 
			STL log,
			int loopCnt) throws SException {
		log.debug("recreation count :"+loopCnt);
		// loopCnt starts at 0, so at most MaxNonceRetries requests are sent. For example, with 3
		// the calls with counts 0, 1 and 2 send requests and the call with count 3 throws. With 0
		// it throws before any request is sent.
		if(loopCnt == MaxNonceRetries){
			throw new SException(SExceptionInfoTSA.TSA_VALIDATION_OF_RECREATED_ALREADYSTORED_FAILED,"recreation count ["+MaxNonceRetries+"] exceeded.","Create TimeStamp.");
		}
		try{
			TimeStampToken ts=_requestTimestamp(fromName, hashAlgoid, hash, tsaUrl, tsaPolicyId, includecert, trustcfg, log);
			return ts;
		}catch(SException e){
			log.debug("check exception code ["+e.getInfo().getCode()+"]");
			// Only this code triggers a retry, and each retry builds a new request with a fresh
			// nonce. Every other SException is rethrown unchanged.
			if(e.getInfo().getCode().equals(SExceptionInfoTSA.TSA_VALIDATION_OF_ALREADYSTORED_FAILED.getCode())){
				log.debug("got TSA validation error which will be thrown in case of nonce already exists. Request a new TimeStamp.");
				return _requestTimestampLOOP(MaxNonceRetries, fromName, hashAlgoid, hash, tsaUrl, tsaPolicyId, includecert, trustcfg, log,(loopCnt+1));
			}
			throw e;
		}
	}

	private TimeStampToken _requestTimestamp(
			String fromName, 
			AlgorithmIdentifier hashAlgoid, byte[] hash, 
			WSE tsaUrl,
			ASN1ObjectIdentifier tsaPolicyId, 
			ASN1Boolean includecert, 
			TrustStoreCfg trustcfg, 
			STL log) throws SException {
		TimeStampToken token;
		try {
			try {
				// Cached before the request is built, so the audit for a failed attempt still
				// contains the From value.
				clientAudit.addToCache(ClientAudit.AuditKeys.HTTP_RQ_HEADER_FROM.name(), fromName);
			} catch (Exception e) {
				throw new SException(SExceptionInfoTSA.TSA_CLIENT_AUDIT_FAILED, this.getClass().getSimpleName(), e);
			}

			byte[] reqBytes = _createTimestampRequest(hashAlgoid, hash, tsaPolicyId, includecert, log);
			byte[] responseBytes = _getTSAResponseWSE(fromName, log, reqBytes, tsaUrl);
			token = _handleTimeStampResponse(responseBytes, reqBytes, tsaUrl, trustcfg, log);

		} catch (SException e) {
			// Every attempt sends its own audit, and failed attempts attach the exception. A
			// retried request therefore produces one audit per attempt.
			clientAudit.send(e, log);
			throw e;
		}
		// The success audit is only sent once the token has passed the trust and request checks.
		clientAudit.send(null, log);
		return token;
	}
	
	/*
	 * Copy values into audit that are needed for audit noticing
	 * 
	 * @param request
	 * @throws SException
	 */
	private void _addRequestAuditValues(TimeStampReq request) throws SException {
		try {
			// The nonce is always set by _createTimestampRequest, so getNonce returns a value
			// here.
			clientAudit.addToCache(ClientAudit.AuditKeys.TSANonce.name(), request.getNonce().getValue().toString());
			clientAudit.addToCache(ClientAudit.AuditKeys.TSAHashAlgorithm.name(), request.getMessageImprint().getHashAlgorithm().getAlgorithm().getId());
			// the policy is optional
			if (request.getReqPolicy() != null) {
				clientAudit.addToCache(ClientAudit.AuditKeys.TSAReqPolicy.name(), request.getReqPolicy().toString());
			}
		} catch (Exception e) {
			throw new SException(SExceptionInfoTSA.TSA_CLIENT_AUDIT_FAILED, this.getClass().getSimpleName(), e);
		}
	}

	/*
	 * Copy the serial number of the token into audit
	 * 
	 * @param token
	 * @throws SException
	 */
	private void _addResponseAuditValues(TimeStampToken token) throws SException {
		try {
			String tmp = token.getTimeStampInfo().getSerialNumber().toString();
			clientAudit.addToCache(ClientAudit.AuditKeys.TSASerialNumber.name(), tmp);
		} catch (Exception e) {
			throw new SException(SExceptionInfoTSA.TSA_CLIENT_AUDIT_FAILED, this.getClass().getSimpleName(), e);
		}
	}

	/**
	 * 
	 * @param hashAlgoid
	 * @param hash
	 * @param tsaPolicyId
	 * @param includecert
	 * @param log
	 * @return
	 * @throws SException
	 */
	public byte[] createTimestampRequest(AlgorithmIdentifier hashAlgoid, byte[] hash, ASN1ObjectIdentifier tsaPolicyId, ASN1Boolean includecert, STL log) throws SException {
		return _createTimestampRequest(hashAlgoid, hash, tsaPolicyId, includecert, log);
	}

	public TimeStampToken handleTimeStampResponse(byte[] responseBytes, byte[] request, WSE tsaUrl,TrustStoreCfg trustcfg,  STL log) throws SException {
		return _handleTimeStampResponse(responseBytes, request, tsaUrl, trustcfg, log);
	}
	
	/**
	 * Create Timestamp Request
	 *  1. Check the hash algorithm
	 *  2. Create MessageImprint and Nonce
	 *  3. Create the TimeStampReq and return it encoded
	 *  
	 * 
	 * @param hashAlgoid
	 * @param hash
	 * @param tsaPolicyId
	 * @param includecert
	 * @param log
	 * @return
	 * @throws SException
	 */
	private byte[] _createTimestampRequest(AlgorithmIdentifier hashAlgoid, byte[] hash, 
			ASN1ObjectIdentifier tsaPolicyId, 
			ASN1Boolean includecert,
			STL log ) throws SException{
		
		// Rejects hash algorithms that are not in BouncyCastle's TSP allowed set before anything
		// is sent to the TSA.
		if (!TSPAlgorithms.ALLOWED.contains(hashAlgoid.getAlgorithm())) {
			throw new SException(
					SExceptionInfoTSA.TSA_BADALG, 
					"Not allowed hash Algorithm OID for TS:"+hashAlgoid.getAlgorithm().toString(),
					this.getClass().getSimpleName());
		}
		
		MessageImprint imprint = new MessageImprint(hashAlgoid, hash);
		BigInteger nonce = _nextNonce(log);
		// The final null means the request carries no extensions.
		TimeStampReq request = new TimeStampReq(imprint, tsaPolicyId, new ASN1Integer(nonce), includecert, null);		
		
		// debug stuff
		TsaPrintUtil.printTimeStampReq(log, request);

		// copy some values into audit
		_addRequestAuditValues(request);
			
		try {
			return request.getEncoded();
		} catch (Exception e) {
			throw new SException(SExceptionInfoTSA.TSA_TIMESTAMPCREATIONFAILED, this.getClass().getSimpleName(), e);
		}
		
	}
	
	private static final SecureRandom random = new SecureRandom();
	private BigInteger _nextNonce(STL log) throws SException {
		// nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, so the nonce is never negative. The
		// generator is one static instance shared by all requestors.
		synchronized(random) {
			return BigInteger.valueOf(random.nextInt(Integer.MAX_VALUE));
		}		
	}	

	/**
	 * Creating TimeStampToken from response
	 * 1. Check errors
	 * 2. Create TimeStampToken from response
	 * 3. Verify the token certificates, the response against the request and the token signature
	 * 
	 * @param responseBytes
	 * @param request
	 * @param tsaUrl
	 * @param trustcfg
	 * @param log
	 * @return
	 * @throws SException
	 */
	private TimeStampToken _handleTimeStampResponse(
			byte[] responseBytes,
			byte[] request,
			WSE tsaUrl,
			TrustStoreCfg trustcfg,
			STL log	) throws SException{

		log.debug("responseBytes:"+responseBytes.length);
		try {
			// ########################################################################
			// Read the reply from the TSA to check whether the TSA processed our request ok or not.
			// More info regarding this binary structure can be found in rfc3161, section
			// 3.2, page 9-10
			// ########################################################################
			ASN1StreamParser asn1Sp = new ASN1StreamParser(responseBytes);
			TimeStampResp resp = TimeStampResp.getInstance(asn1Sp.readObject());
			// Checked before a TimeStampResponse is built, so a rejected request reports the TSA's
			// own status text and failure info.
			_checkForErrors(log, tsaUrl, resp);
			
			// ########################################################################
			// Try to create a TimeStampResponse from the readed byte-stream body
			// ########################################################################
			TimeStampResponse tspResp = new TimeStampResponse(resp);

			// get TimeStampToken
			TimeStampToken token = tspResp.getTimeStampToken();
			TsaPrintUtil.printTimeStampToken(log, token);
			
			// check TimeStampToken
			
			// 1. TimeStampToken CERT against truststore
			verifyTSCertAgainTruststore(token, trustcfg, log);

			if (tspResp.getTimeStampToken() == null) {
				throw new SException(
						SExceptionInfoTSA.TSA_TIMESTAMPCREATIONFAILED,
						"Requested TimeStampToken is null.",
						this.getClass().getSimpleName());
			}

			// validate request in response and the token's signature
			try {
				// Checks that the response matches the encoded request: message imprint, nonce,
				// policy, and certificate inclusion.
				tspResp.validate(new TimeStampRequest(request));
				// Checks the token's signature with its signer certificate, one of those checked
				// against the truststore above.
				token.validate(new JcaSimpleSignerInfoVerifierBuilder().build((X509CertificateHolder) token.getCertificates().getMatches(token.getSID()).iterator().next()));
			}catch (Exception e) {
				throw new SException(
						SExceptionInfoTSA.TSA_VALIDATE_TSA_RESPONSE_FAILED, 
						this.getClass().getSimpleName(), e);
			}

			// copy some values into audit
			_addResponseAuditValues(token);

			return token;
		}catch (SException e) {
			// Passed through unwrapped, so specific info codes survive. This includes the code
			// that the retry loop checks for.
			throw e;
		}catch (Exception e) {
			// ########################################################################
			// In any case that a readed byte-stream of the TSA response could not be converted to a TimeStampResponse
			// ########################################################################
			throw new SException(SExceptionInfoTSA.TSA_TIMESTAMPCREATIONFAILED, this.getClass().getSimpleName(), e);
		}
		
	}


	/**
	 * check the error codes of timeStampResp
	 * if error exist throw SException
	 * 
	 * @param log
	 * @param tsaUrl
	 * @param tsr
	 * @throws SException
	 */
	private void _checkForErrors(STL log, WSE tsaUrl, TimeStampResp tsr) throws SException{
		int status = tsr.getStatus().getStatus().intValue();
		// Only status 0 (granted) passes. Any other status, including grantedWithMods, throws.
		if(status != 0){
			int size = tsr.getStatus().getStatusString().size();
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < size; i ++ ){
				sb.append(tsr.getStatus().getStatusString().getStringAt(i).getString());
			}
			log.debug("errorStatusCode:"+status);
			log.debug("errorText:"+sb.toString());
			
	    	PKIFailureInfo failinfo = new PKIFailureInfo(tsr.getStatus().getFailInfo());
	    	log.debug("failureInfoCode:"+failinfo.intValue());
	    	log.debug("failureInfoCode:"+failinfo.toString());

			// The exception info is derived from the TSA's status text, and the failure info bits
			// are appended to the message.
			throw new SException(
					_getinfoForCode(sb.toString(),log),
					sb.toString()+" PKIFailureInfo.code:"+failinfo.intValue(),
					this.getClass().getSimpleName());
		}
	}

	/**
	 * try to find a SExceptionInfoBase from error text sent by server app.
	 * if the trimmed text starts with '[tsa:', the part between '[' and the first ']' (e.g. 'tsa:CODE')
	 * is looked up with 'SExceptionInfoBase.exceptionInfoForCode'. If an info is found it will
	 * be returned, otherwise 'SExceptionInfoTSA.TSA_TIMESTAMPCREATIONFAILED' will return.
	 * 
	 * @param txt
	 * @param log
	 * @return
	 */
	private SExceptionInfoBase _getinfoForCode(String txt, STL log){
		SExceptionInfoBase info = null;
		String text=txt;
		
		try{
			if(text != null){
				text = text.trim();
				// For example, "[tsa:X1] text" yields the code "tsa:X1". substring starts at 1 to
				// drop the '['. Text without a closing ']' falls back to the default.
				if(text.startsWith("[tsa:")){
					int index = text.indexOf("]");
					if(index != -1){
						String code  = text.substring(1,index);
						info=SExceptionInfoBase.exceptionInfoForCode(code);
						log.debug("try to find SExceptionInfo for code:"+code+" -> info:"+info);
					}
				}
			}
			if(info != null){
				return info;
			}
		}catch(Exception e){
			//use the default SExceptionInfoTSA.TSA_TIMESTAMPCREATIONFAILED
			log.warn(e);
			// A failing lookup is logged and does not hide the TSA error, because the default info
			// is still returned.
			return SExceptionInfoTSA.TSA_TIMESTAMPCREATIONFAILED;
		}
		return SExceptionInfoTSA.TSA_TIMESTAMPCREATIONFAILED;
	}

	/**
	 * Helper method to connect to TSA and sending request to the TSA and return the response from the TSA
	 * 1. CREATE CONNECTION and set the request headers
	 * 2. Send request via http POST and receive response
	 * 3. return response in bytes
	 * 
	 * @param from
	 * @param log
	 * @param request
	 * @param tsaUrl
	 * @return
	 * @throws SException
	 */
	private byte[] _getTSAResponseWSE(String from, STL log, byte[] request,WSE tsaUrl) throws SException {

		log.debug("send request:"+request.length);
		SusiHttpClient clnt = new SusiHttpClient(tsaUrl, log,"TimeStamping",null,false);
		HttpURLConnection conn=clnt.connect(SusiHttpClient.HttpMethod.POST);
		conn.setRequestProperty("From", from);
		// Media type for a DER-encoded time-stamp request sent over HTTP, as defined by RFC 3161.
		conn.setRequestProperty("Content-Type", "application/timestamp-query");
		conn.setRequestProperty("Content-Transfer-Encoding", "binary");

		byte respBytes[] = clnt.process(request);
		
		return respBytes;
	}
}
