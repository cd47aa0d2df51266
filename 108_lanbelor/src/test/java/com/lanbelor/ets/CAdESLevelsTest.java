/*
 * Builds CAdES signatures of a fixed document level by level against a run-time PKI and a local
 * TSA, then validates them and checks the error codes for tampering and revocation. Each creator
 * takes the previous level's CMS: B signs, T adds a signature timestamp, LT adds revocation data
 * and LTA adds an archive timestamp. Validation checks B against the document first and feeds its
 * result to the LTA check, then checks LT and T.
 */
package com.lanbelor.ets;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.CRLCfg;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.ets.etsi.cades.B.CAdES_B_Creator;
import com.lanbelor.ets.etsi.cades.LT.CAdES_LT_Creator;
import com.lanbelor.ets.etsi.cades.LTA.CAdES_LTA_Creator;
import com.lanbelor.ets.etsi.cades.T.CAdES_T_Creator;
import com.lanbelor.ets.etsi.util.ESUtil;
import com.lanbelor.ets.tsa.client.ClientAudit;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoETS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.crypto.io.DigestInputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CAdES library: B, T, LT and LTA built one on the other (TSA stand-in on 127.0.0.1), archive
 * timestamps renewed, and the checks the validation rests on.
 */
class CAdESLevelsTest {

	private static final byte[] DOC = "document to be archived".getBytes(StandardCharsets.UTF_8);
	/**
	 * Only the "file:" protocol is offered for CRLs, matching the CRL configs here, which point at
	 * local files.
	 */
	private static final List<String> FILE_CRLS = Arrays.asList("file:");

	private static EtsTestPki pki;
	private static WSE tsa;
	private static KeyStoreCfg keyStore;
	private static CRLCfg crl;
	private static TrustStoreCfg trust;
	private final STL log = new STLSoap();

	@BeforeAll
	static void setUp(@TempDir Path dir) throws Exception {
		pki = new EtsTestPki(dir);
		tsa = new WSE();
		tsa.setAttribute("url", pki.startTsa());
		keyStore = new KeyStoreCfg();
		keyStore.setAttribute("file", pki.keyStore.toString());
		keyStore.setAttribute("pwd", EtsTestPki.PWD);
		keyStore.setAttribute("alias", EtsTestPki.ALIAS);
		crl = crlCfg(pki.crl);
		// Trust store holding only the test CA certificate, written as PKCS12 with the PKI
		// password, so only chains under that CA validate; load(null, null) first creates it
		// empty.
		KeyStore ts = KeyStore.getInstance("PKCS12");
		ts.load(null, null);
		ts.setCertificateEntry("ca", pki.caCert);
		Path tsFile = dir.resolve("trust.p12");
		try (OutputStream out = new FileOutputStream(tsFile.toFile())) {
			ts.store(out, EtsTestPki.PWD.toCharArray());
		}
		trust = new TrustStoreCfg();
		trust.setAttribute("file", tsFile.toString());
		trust.setAttribute("pwd", EtsTestPki.PWD);
	}

	/**
	 * CRL configuration that reads the given file; the revocation test uses it with the revoking
	 * CRL.
	 */
	static CRLCfg crlCfg(Path file) {
		CRLCfg c = new CRLCfg();
		c.setAttribute("file", file.toString());
		return c;
	}

	@AfterAll
	static void tearDown() {
		pki.stopTsa();
	}

	/**
	 * CAdES-LTA of DOC, built level by level; answers the CMS.
	 */
	private CMSSignedData lta() throws Exception {
		ClientAudit audit = new ClientAudit(null, null, log);
		// The B creator reads DOC through this stream, so its digest is complete only after
		// signData; it is taken afterwards and handed to the LTA creator.
		DigestInputStream digin = new ESUtil().createDigestInputStream(new ByteArrayInputStream(DOC), "SHA-256");
		CMSSignedData cms = new CAdES_B_Creator(log).signData(null, FILE_CRLS, digin, true, "SHA-256", "SHA256withRSA", keyStore, crl);
		byte[] digest = new byte[digin.getDigest().getDigestSize()];
		digin.getDigest().doFinal(digest, 0);
		cms = new CAdES_T_Creator(log).signData(3, "ets@localhost", audit, cms, "SHA-256", tsa, EtsTestPki.TSA_POLICY, trust);
		// LT embeds the CRL data, which the first test checks through getCRLs.
		cms = new CAdES_LT_Creator(log).signData(null, FILE_CRLS, cms, crl);
		return new CAdES_LTA_Creator(log).signData(3, digest, "ets@localhost", audit, cms, "SHA-256", tsa, EtsTestPki.TSA_POLICY, trust);
	}

	private void validateLta(CMSSignedData cms, byte[] doc) throws Exception {
		CAdES_LTA_Creator lta = new CAdES_LTA_Creator(log);
		// The last archive timestamp's imprint algorithm is passed to the B check, whose result
		// then feeds the LTA check.
		String alg = lta.getLastTimeStampMessageImprintAlg(cms);
		lta.validate(new CAdES_B_Creator(log).validate(new ByteArrayInputStream(doc), alg, cms), alg, cms);
		new CAdES_LT_Creator(log).validate(cms);
		new CAdES_T_Creator(log).validate(cms);
	}

	@Test
	void buildsAndValidatesEachLevelAndRenewsTheArchiveTimestamp() throws Exception {
		CMSSignedData cms = lta();
		assertFalse(cms.getCRLs().getMatches(null).isEmpty());
		validateLta(cms, DOC);

		// Renewing adds a second archive timestamp to the same signer, leaving two sorted tokens
		// under ArchiveTSIdent.
		CMSSignedData renewed = new CAdES_LTA_Creator(log).resignData(3, new ByteArrayInputStream(DOC), "ets@localhost", new ClientAudit(null, null, log), cms,
				"SHA-256", tsa, EtsTestPki.TSA_POLICY, trust);
		assertEquals(2, new ESUtil().getSortedTimeStampTokenFromUnsignedAttributes(renewed.getSignerInfos().getSigners().iterator().next(),
				CAdES_LTA_Creator.ArchiveTSIdent).size());
		validateLta(renewed, DOC);
	}

	@Test
	void rejectsAChangedDocument() throws Exception {
		CMSSignedData cms = lta();
		// Changed content fails the B check with ETS_CAdESBValidationError, which is thrown before
		// the LT and T checks run.
		SException e = assertThrows(SException.class, () -> validateLta(cms, "document changed".getBytes(StandardCharsets.UTF_8)));
		assertEquals(SExceptionInfoETS.ETS_CAdESBValidationError.getCode(), e.getInfo().getCode());
	}

	@Test
	void refusesToSignWithARevokedCertificate(@TempDir Path dir) throws Exception {
		// The revoking CRL lists the signer's serial number, so signing stops with ETS_CERTREVOKED
		// instead of producing a signature.
		SException e = assertThrows(SException.class, () -> new CAdES_B_Creator(log).signData(null, FILE_CRLS, new ByteArrayInputStream(DOC), true,
				"SHA-256", "SHA256withRSA", keyStore, crlCfg(pki.revokingCrl)));
		assertEquals(SExceptionInfoETS.ETS_CERTREVOKED.getCode(), e.getInfo().getCode());
	}
}
