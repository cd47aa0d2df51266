/*
 * Formats RFC 3161 time-stamp requests and tokens from Bouncy Castle into multi-line text and logs
 * each one as a single DEBUG entry to the given STL log. Each static method builds its text in a
 * buffer and calls addContent only once, at the end, so nothing is logged if reading a field
 * throws partway.
 */
package com.lanbelor.ets.tsa.util;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;

import org.bouncycastle.asn1.tsp.MessageImprint;
import org.bouncycastle.asn1.tsp.TimeStampReq;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.tsp.TimeStampToken;

public class TsaPrintUtil {

    /**
     * Only the length of the hashed message is written, not its bytes; optional request fields
     * that are absent, such as nonce or reqPolicy, show up as "null" through string concatenation.
     */
    public static void printTimeStampReq(STL log, TimeStampReq request) {
        MessageImprint imprint = request.getMessageImprint();
        StringBuffer logBuffer = new StringBuffer();
        logBuffer.append("TimeStampReq:\n");
        logBuffer.append("nonce:" + request.getNonce() + "\n");
        logBuffer.append("version:" + request.getVersion() + "\n");
        logBuffer.append("reqPolicy:" + request.getReqPolicy() + "\n");
        logBuffer.append("getCertReq:" + request.getCertReq() + "\n");
        logBuffer.append("MessageImprint:\n");
        logBuffer.append(
                "\t hashAlgorithm:" + imprint.getHashAlgorithm().getAlgorithm() + "\n");
        logBuffer.append(
                "\t hashedMessage lenght:" + imprint.getHashedMessage().length + "\n");
        logBuffer.append("Extensions:" + request.getExtensions() + "\n");

        log.addContent(STLLevel.DEBUG, new STLContentString(logBuffer.toString(), "TimeStampRequest"));

    }

    /**
     * Reads the signers' digest algorithms from the CMS wrapper, then the TSTInfo fields through
     * getTimeStampInfo(). toCMSSignedData() is called again for each CMS field rather than kept in
     * a variable.
     */
    public static void printTimeStampToken(STL log, TimeStampToken token) {
        StringBuffer logBuffer = new StringBuffer();

        SignerInformationStore store = token.toCMSSignedData().getSignerInfos();

        logBuffer.append("SignerInformations:\n");
        // Writes one line per signer, giving the digest algorithm OID and the readable name that
        // DefaultAlgorithmNameFinder resolves for it.
        for (SignerInformation signerInformation : store) {
            logBuffer.append("\tDigest Algorithm OID:" + signerInformation.getDigestAlgorithmID().getAlgorithm().toString()
                    + " Name:" + new DefaultAlgorithmNameFinder()
                    .getAlgorithmName(signerInformation.getDigestAlgorithmID()) + "\n");
        }

        // ContentInfo
        logBuffer.append("CMS:\n");
        logBuffer.append(
                "ContentType:" + token.toCMSSignedData().getSignedContentTypeOID() + "\n");
        logBuffer.append(
                "Version:" + token.toCMSSignedData().getVersion() + "\n");
        // TSTInfo
        logBuffer.append("TimeStampToken:\n");
        logBuffer.append("MessageImprint:\n");
        logBuffer.append("\t req. hashAlgorithm:"
                + token.getTimeStampInfo().getHashAlgorithm().getAlgorithm() + "\n");
        // Gives the digest length, not the digest itself; for example, a SHA-256 imprint prints
        // 32.
        logBuffer.append("\t req. hashedMessage lenght:"
                + token.getTimeStampInfo().getMessageImprintDigest().length + "\n");
        logBuffer.append("\t policy:" + token.getTimeStampInfo().getPolicy() + "\n");
        logBuffer.append("\t serialNumber:" + token.getTimeStampInfo().getSerialNumber() + "\n");
        logBuffer.append("\t genTime:" + token.getTimeStampInfo().getGenTime() + "\n");
        // Accuracy, nonce and tsa are optional in a token, so each prints as "null" when the TSA
        // left it out.
        logBuffer.append("\t accuracy:" + token.getTimeStampInfo().getGenTimeAccuracy() + "\n");
        logBuffer.append("\t ordering:" + token.getTimeStampInfo().isOrdered() + "\n");
        logBuffer.append("\t nonce:" + token.getTimeStampInfo().getNonce() + "\n");
        logBuffer.append("\t tsa:" + token.getTimeStampInfo().getTsa() + "\n");
        logBuffer.append("SignedContentTypeOID:" + token.toCMSSignedData().getSignedContentTypeOID() + "\n");
        // The serial number in the signer id identifies the certificate that signed the token.
        logBuffer.append("SignerId-serialNr:" + token.getSID().getSerialNumber() + "\n");
        log.addContent(STLLevel.DEBUG, new STLContentString(logBuffer.toString(), "TimeStamp Token"));
    }
}
