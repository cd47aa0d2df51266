/*
 * Does all its work inside the constructors. One copies a document as-is while hashing it; the
 * other builds an ASiC-S container with a signature through ASIC_SCreator. The getters then report
 * SHA-1, SHA-256, the document size and whether a signature was included. They take these from the
 * creator when one exists, otherwise from this class's own digests. Each hash getter consumes its
 * digest, so it gives the document's hash only on the first call.
 */
package com.lanbelor.ets.etsi.asic.io;

import com.lanbelor.ets.etsi.asic.asic_s.ASIC_SCreator;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoETS;
import com.lanbelor.translog.log.msg.STL;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.util.encoders.Hex;

public class AsicSWriterStream {

	/**
	 * Set only by the plain-copy constructor; in container mode the creator holds the digests.
	 */
	private MessageDigest mdsha1, mdsha256;
	private int fileSize = 0;
	private boolean isSignatureIncluded = false;
	private final ASIC_SCreator asicC;

	/**
	 * Reine Daten-Paket Kopie.<br>
	 * In 'docin' to 'docout'
	 * @param docin
	 * @param docout
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 */
	public AsicSWriterStream(InputStream docin, OutputStream docout, STL log) throws NoSuchAlgorithmException, IOException {
		// A null creator marks plain-copy mode, and every getter checks for it.
		this.asicC = null;
		this.mdsha1 = MessageDigest.getInstance("SHA1");
		this.mdsha256= MessageDigest.getInstance("SHA-256");
		DigestInputStream dosSHA1 	= new DigestInputStream(docin,   mdsha1);
		DigestInputStream dosSHA256 = new DigestInputStream(dosSHA1, mdsha256);
		// IOUtils.copy returns -1 for streams larger than Integer.MAX_VALUE bytes.
		this.fileSize = IOUtils.copy(dosSHA256, docout);
		log.debug("AsicWriterInputStream docSize: docSize:"+this.fileSize+" sigSize: -1");
	}

	public AsicSWriterStream(InputStream docin, OutputStream docout, String  mimeType, byte[] sig, int writeBufferSize, int ZipCompressionLevel, STL log) throws NoSuchAlgorithmException, IOException, SException {
		// A null or empty signature is rejected before any input is read.
		if (sig==null || sig.length==0) {
			throw new SException(SExceptionInfoETS.ETS_ASICMISSINGSIGNATUR, "AsicWriterInputStream: Missing parameter Signatur", this.getClass().getSimpleName());
			}

		this.asicC = new ASIC_SCreator();

 		// The size returned here is also kept locally, but getDocumentFileSize asks the creator
 		// directly in this mode.
 		this.fileSize = this.asicC.createAsic_S(docin, docout, mimeType, sig, writeBufferSize, ZipCompressionLevel, log);
		this.isSignatureIncluded = true;
		log.debug("AsicWriterInputStream  sigSize:"+sig.length);
		}

	public String getSHA1() throws Exception {
		if (this.asicC != null) {
			return this.asicC.getSHA1();
			}
		// digest() resets mdsha1, so a repeated call hashes empty input.
		return new String(Hex.encode(this.mdsha1.digest()), "UTF-8");
		}

	public boolean isSignatureIncluded() {
		return this.isSignatureIncluded;
	}

	public String getSHA256() throws Exception {
		if (this.asicC != null) {
			return this.asicC.getSHA256();
			}
		return new String(Hex.encode(this.mdsha256.digest()), "UTF-8");
		}

	public int getDocumentFileSize() {
		if (this.asicC != null) {
			return this.asicC.getDocumentFileSize();
			}

		return this.fileSize;
	}

}
