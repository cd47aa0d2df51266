/*
 * Turns an existing CMS signature into CAdES-T form and checks such signatures. signData hashes
 * the signer's signature value and gets a timestamp token over that hash from a TSA through
 * _requestTimestampToken. It then stores the token as a signature-timestamp unsigned attribute and
 * copies the token's certificates into the CMS. validate walks every signer, requires at least one
 * signature-timestamp token per signer, and passes each token to _validateTS. _validateTS
 * recomputes the message imprint and verifies the token's signature with a certificate carried in
 * the token itself. Both public methods open a log part, close it in finally, and wrap unexpected
 * failures in an SException.
 */
package com.lanbelor.ets.etsi.cades.T;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.ets.etsi.cades.cades.cades;
import com.lanbelor.ets.etsi.util.ESUtil;
import com.lanbelor.ets.tsa.client.ClientAudit;
import com.lanbelor.ets.tsa.client.TsRfc3161TokenRequestor;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoETS;
import com.lanbelor.translog.log.msg.STL;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TSPValidationException;
import org.bouncycastle.tsp.TimeStampToken;

public class CAdES_T_Creator extends cades  {

    /**
     * Constructor.
     */
    public CAdES_T_Creator(STL log) throws SException {
        super(log);
    }

    /*
     * Adds a signature timestamp token, requested from the TSA, to the
     * unsigned attributes of the single signer of the given CMS.
     */
    public CMSSignedData signData(int MaxNonceRetries, String fromName, ClientAudit audit,
            CMSSignedData oldCms, String digestAlgorithm, WSE tsaUrl, String tsaPolicyOID, TrustStoreCfg trustcfg)
            throws SException {

        // Runs before the try block, so an SException thrown here propagates without reaching the
        // finally block or opening a log part.
        _checkSignerInformationCnt(oldCms);

        try {
            log.startPart(this.getClass(), "start signData");

            // get signature
            SignerInformation siginfo = oldCms.getSignerInfos().getSigners().iterator().next();
            // The timestamp covers the signer's raw signature value bytes, not the signed content;
            // _validateTS later rehashes these same bytes.
            byte[] signedData = siginfo.getSignature();

            // request TS
            TimeStampToken tstoken = _requestTimestampToken(MaxNonceRetries, fromName, audit, signedData, digestAlgorithm, tsaUrl, tsaPolicyOID, trustcfg);

            // add encoded token to unsigned attribute
            // get cms for checking.
            CMSSignedData cms = util.addUnsignedAttributesToCMSSignedData(
                    PKCSObjectIdentifiers.id_aa_signatureTimeStampToken,
                    tstoken.toCMSSignedData().getEncoded(), oldCms, log);

            // copy certificates from TSToken to CMS
            return util.copyTSCertToCMS(tstoken, cms, log);

        } catch (SException e) {
            // SExceptions pass through unchanged so their specific error info survives; any other
            // exception becomes ETS_CAdESTCreationError.
            throw e;
        } catch (Exception e) {
            throw new SException(
                    SExceptionInfoETS.ETS_CAdESTCreationError, this.getClass()
                            .getSimpleName(), e);
        } finally {
            log.stopActPart();
        }
    }

    private TimeStampToken _requestTimestampToken(int MaxNonceRetries, String fromName, ClientAudit audit, byte[] data, String digestAlgorithm,
            WSE tsaUrl, String tsaPolicyOID, TrustStoreCfg trustcfg) throws Exception {

        // Hashes the signature value with the caller's algorithm. The same algorithm name yields
        // the AlgorithmIdentifier sent with the request, so the imprint and its declared algorithm
        // match.
        byte[] digest = util.createDigest(digestAlgorithm, data);
        AlgorithmIdentifier hashAlgoid = util
                .getDigestAlgorithmIdentifier(digestAlgorithm);
        // A null or empty policy OID sends no policy. A non-empty string must be a valid dotted
        // OID, or ASN1ObjectIdentifier throws, and signData reports that as a creation error.
        ASN1ObjectIdentifier policyId = (tsaPolicyOID == null || tsaPolicyOID
                .length() <= 0) ? null : new ASN1ObjectIdentifier(tsaPolicyOID);
        // Asks the TSA to include its certificate in the token. _validateTS finds the signer
        // certificate only among the token's own certificates, and signData copies those
        // certificates into the CMS.
        ASN1Boolean includeCertificate = ASN1Boolean.getInstance(true);
        return new TsRfc3161TokenRequestor(audit, log).requestTimestamp(
                MaxNonceRetries,fromName, hashAlgoid, digest, tsaUrl, policyId,
                includeCertificate, trustcfg, log);
    }

    /*
     * Validates every signature timestamp token of every signer of the given CMS.
     */
    public void validate(CMSSignedData cms) throws SException {
        log.startPart(this.getClass(), "verify CAdES-T:" + cms.hashCode());
        _checkSignerInformationCnt(cms);

        try {
            ESUtil util = new ESUtil();

            // start verification
            for (Iterator it = cms.getSignerInfos().getSigners().iterator(); it
                    .hasNext();) {
                SignerInformation t = (SignerInformation) it.next();

                List<TimeStampToken> list = util
                        .getSortedTimeStampTokenFromUnsignedAttributes(
                                t,
                                PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);

                // A single signer without a signature-timestamp token is enough to fail the whole
                // validation with ETS_CAdESTMISSINGTS.
                if (list.size() == 0) {
                    throw new SException(
                            SExceptionInfoETS.ETS_CAdESTMISSINGTS, this
                                    .getClass().getSimpleName());
                }

                for (Iterator ts_token = list.iterator(); ts_token.hasNext();) {
                    TimeStampToken timeStampToken = (TimeStampToken) ts_token
                            .next();
                    // Each token is checked against the signature value of the signer whose
                    // attributes held it, so a token copied from another signer fails the imprint
                    // check.
                    _validateTS(timeStampToken, t.getSignature());
                }
            }

        } catch (SException e) {
            throw e;
        } catch (Exception e) {
            throw new SException(
                    SExceptionInfoETS.ETS_CAdESTValidationError, this
                            .getClass().getSimpleName(), e);
        } finally {
            log.stopActPart();
        }
    }

    private void _validateTS(TimeStampToken timeStampToken, byte[] sigdata)
            throws SException, CMSException, IOException,
            OperatorCreationException, CertificateException,
            TSPValidationException, TSPException {

        log.debug("got TimeStampToken from UnsignedAttributes with java hash:"
                + timeStampToken.toCMSSignedData().hashCode());
        /*
         * The SignerInfo of the signatureTimeStampToken attribute (in the
         * unsigned attribute set of the main signed data) is securing the
         * signature data, and not only the unsignedAttributes.
         */

        // check if message imprint matches
        byte[] messDig = timeStampToken.getTimeStampInfo()
                .getMessageImprintDigest();
        // The digest algorithm is read from the token, not from configuration. For example, a
        // token made with SHA-256 is compared against the SHA-256 of these signature bytes.
        byte[] digest = util.createDigest(util
                .getDigestAlgorithmNameFromToken(timeStampToken), sigdata);

        log.debug("validate TS messageImprint.");
        // Any difference in length or in a single byte means the signature value no longer matches
        // what the TSA timestamped.
        if (!Arrays.equals(digest, messDig)) {
            throw new SException(
                    SExceptionInfoETS.ETS_CAdESTValidationError,
                    "MessageImprintDigest changed.", this.getClass()
                            .getSimpleName());
        }

        // check sid and signature of TS
        Iterator certIt = timeStampToken.getCertificates()
                .getMatches(timeStampToken.getSID()).iterator();

        // Only certificates embedded in the token are searched by its signer ID, so a token issued
        // without certificates fails here.
        if (!certIt.hasNext()) {
            throw new SException(SExceptionInfoETS.ETS_CAdESValidationError,
                    "Can't verify SignerInformation, no certificate found.", this
                            .getClass().getSimpleName());
        }

        // When several certificates match the signer ID, only the first is used.
        X509CertificateHolder cert = (X509CertificateHolder) certIt.next();
        log.debug("validate TS with cert:" + cert.getSerialNumber());
        SignerInformationVerifier sigVer = util.createSignerInformationVerifier(cert);

        // Verifies the token's signature with this certificate's key and throws a TSP exception on
        // mismatch. No trust-chain check against a truststore happens in this method.
        timeStampToken.validate(sigVer);
    }

}
