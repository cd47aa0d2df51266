/*
 * Extracts the signed document and the signature from an ASiC-S ZIP stream. A ZipInputStream can
 * only move forward, so it first scans for the signature entry; if the document entry comes
 * earlier, that entry is buffered in memory. Once the signature is found, it returns either the
 * buffered copy, closing the ZIP, or the live ZIP stream positioned at the document entry, which
 * the caller must read and close. The signature bytes are kept in a field, which geteSignature
 * returns only after a successful extraction.
 */
package com.lanbelor.ets.etsi.asic.asic_s;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoETS;
import com.lanbelor.translog.log.msg.STL;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

public class ASIC_SReader {

	private byte[]	eSignatureData = null;
	private long	docFileSize = -1;


	/**
	 * Matches any entry name under META-INF/ that ends with signature.p7s, for example
	 * "META-INF/a/signature.p7s".
	 */
	private boolean _isSignature(String entryName) {
		return entryName.startsWith(ASIC_SCreator.META_INF_FOLDER) && entryName.endsWith(ASIC_SCreator.ZIP_SIGNATURE_FILE_NAME);
		}

	private boolean _isSignedData(String entryName) {
		return entryName.equals(ASIC_SCreator.ZIP_DOCUMENT_FILE_NAME);
		}

	public InputStream getSignedDataInputStream(InputStream asicin, STL log) throws IOException, NoSuchAlgorithmException, SException {
		return _getSignedDataInputStream(asicin, log);
	}

	/**
	 * Throws until getSignedDataInputStream has found a signature entry.
	 */
	public byte[] geteSignature() throws SException {
		if (this.eSignatureData == null) {
			throw new SException(SExceptionInfoETS.ETS_ASICCONTAINERCLOSED, "First extract the Data from Zip with 'getSignedDataInputStream'", this.getClass().getSimpleName());
		}
		return this.eSignatureData;
	}

	private InputStream _getSignedDataInputStream(InputStream in, STL log) throws IOException, NoSuchAlgorithmException, SException {
		log.debug("start reading Zip.");
		// The anonymous subclass only adds a debug log line when the stream is closed.
		ZipInputStream zis = new ZipInputStream(in) {
			@Override
	        public void close()throws IOException {
				super.close();
				log.debug("close InputStream:: "+this.hashCode());
				}
			};

		ZipEntry entry;
		byte[] dirtyDocData = null;
		log.debug("search for signature.");
		while ( (entry=zis.getNextEntry())!=null ) {
			String entryName = entry.getName();
			log.debug("1) next reading Zip Entry:" + entryName);
			if (this._isSignature(entryName)) {
				this.eSignatureData = IOUtils.toByteArray(zis);
				// Stopping here leaves the stream just past the signature, so the second loop
				// continues from that point.
				break;
			} else if (this._isSignedData(entryName)) {
				// data entry precedes the signature: buffer it in memory
				dirtyDocData = IOUtils.toByteArray(zis);
				// getSize returns -1 when the local header does not carry the size.
				this.docFileSize = entry.getSize();
				}
			}
		if (this.eSignatureData == null) {
			// A missing signature is an error even if the document entry was found.
			throw new SException(SExceptionInfoETS.ETS_INTERNALERROR, "Can't read Signature from Zip Container.", this.getClass().getSimpleName());
			}

		log.debug("search for data.");
		if (dirtyDocData != null) {
log.debug("start dtread");
			// Closing the ZIP stream also closes the caller's input stream.
			zis.close();
			return new ByteArrayInputStream(dirtyDocData);
			}
		while ( (entry=zis.getNextEntry())!=null ) {
			String entryName = entry.getName();
			log.debug("2) next reading Zip Entry:" + entryName);
			if (this._isSignedData(entryName)) {
				this.docFileSize = entry.getSize();
				// The returned stream is still open and ends at the end of this entry, where read
				// returns -1.
				return zis;
			}
		}
		throw new SException(SExceptionInfoETS.ETS_INTERNALERROR, "Can't read Data from Zip Container.", this.getClass().getSimpleName());

	}
}
