/*
 * Builds an ASiC-S ZIP container by writing three entries in a fixed order: a mimetype entry, the
 * signature under META-INF, and then the signed document. The document is copied through chained
 * SHA-1 and SHA-256 digest streams, so its hashes and byte count can be read from the same
 * instance afterwards. createAsic_S sets the compression level and calls the private builder,
 * which writes the entries in that order and finishes the ZIP. The hash getters depend on digests
 * that are created while the document is written, so they only give a result after createAsic_S
 * has run. Read and write times are summed during the copy.
 */
package com.lanbelor.ets.etsi.asic.asic_s;

import com.lanbelor.translog.log.msg.STL;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bouncycastle.util.encoders.Hex;

public class ASIC_SCreator {

	public static final String ASIC_CONTAINER_FILE_EXTENSION = ".scs";
	public static final String META_INF_FOLDER = "META-INF/";
	/** this is the signature file name */
	public static final String ZIP_SIGNATURE_FILE_NAME = "signature.p7s";

	/** ZIP entry name of the data file */
	public static final String ZIP_DOCUMENT_FILE_NAME = "signedObject";
	/** ZIP entry name of the mimetype file */
	public static final String ZIP_ENTRY_MIMETYPE = "mimetype";

	/**
	 * Deflate level 0 stores the data without compression. createAsic_S leaves this field
	 * unchanged when it is given 0, so a nonzero level set by an earlier call on the same instance
	 * stays in effect.
	 */
	private int zipDeflateLevel = 0;
	private MessageDigest mdsha1, mdsha256;
	/**
	 * Stays -1 until a document has been written by _appendDoc.
	 */
	private int fileSize = -1;
	private static final int EOF = -1;


	public int createAsic_S(InputStream docin, OutputStream docout, String  mimeType, byte[] eSig, int writeBufferSize, int ZipCompressionLevel, STL log) throws IOException, NoSuchAlgorithmException {
		if (ZipCompressionLevel != 0) {
			zipDeflateLevel = ZipCompressionLevel;
		}
		return _createAsic_S(docin, docout, mimeType, eSig, writeBufferSize, log);
	}

	private int _createAsic_S(InputStream docin, OutputStream docout, String  mimeType, byte[] eSig, int writeBufferSize, STL log) throws IOException, NoSuchAlgorithmException {
		ZipOutputStream zos = new ZipOutputStream(docout);
		zos.setMethod(ZipOutputStream.DEFLATED);
		zos.setLevel(this.zipDeflateLevel);
	    // ZipOutputStream accepts levels 0 to 9, or -1 for the default level.
	    log.debug("use ZIP Compression Level:"+this.zipDeflateLevel+" (NO_COMPRESSION=0, ..., BEST_COMPRESSION=9)");

	    // The mimetype entry goes first, then the signature, then the document. The document comes
	    // last because its bytes are streamed and hashed while they are written.
	    _appendMimeType(ZIP_ENTRY_MIMETYPE, mimeType, zos);
		_appendSignature(META_INF_FOLDER + ZIP_SIGNATURE_FILE_NAME, eSig, zos);
		int size = _appendDoc(ZIP_DOCUMENT_FILE_NAME, docin, zos, writeBufferSize, log);

		/* Complete the ZIP file.  Doesn't close the OutputStream */
	    zos.finish();
	    return size;
	}

	private void _appendMimeType(String fname, String mimeType, ZipOutputStream zos) throws IOException {
	    ZipEntry entry = new ZipEntry(fname);
	    zos.putNextEntry(entry);
	    // A null mime type, or one shorter than two characters, is replaced by the ASiC-S default.
	    if (mimeType == null || mimeType.length() < 2) {
	    	mimeType = "application/vnd.etsi.asic-s+zip";
	    }
		// The entry is not closed here; the next putNextEntry call closes it.
		zos.write(mimeType.getBytes("UTF-8") );
	}


	/**
	 * digest() resets the hasher, so a second call returns the hash of empty input. mdsha1 is only
	 * set once _appendDoc has run.
	 */
	public String getSHA1() throws Exception {
		return new String(Hex.encode(mdsha1.digest()), "UTF-8");
		}
	public String getSHA256() throws Exception {
		return new String(Hex.encode(mdsha256.digest()), "UTF-8");
		}

	public int getDocumentFileSize() {
		return this.fileSize;
	}

	private int _appendDoc(String fname, InputStream attin, ZipOutputStream zos, int writeBufferSize, STL log) throws IOException, NoSuchAlgorithmException {

		mdsha1 = MessageDigest.getInstance("SHA1");
		mdsha256= MessageDigest.getInstance("SHA-256");
		// Reading from dosSHA256 pulls bytes through dosSHA1, so every byte copied updates both
		// digests exactly once.
		DigestInputStream	dosSHA1 	= new DigestInputStream(attin, 		mdsha1);
		DigestInputStream	dosSHA256 	= new DigestInputStream(dosSHA1, 	mdsha256);

		ZipEntry entryData = new ZipEntry(fname);
	    zos.putNextEntry(entryData);

		int writeSize = writeBufferSize;
		// A buffer size of zero or less falls back to 16384 bytes.
		if (writeSize < 1) writeSize = 16384;
		log.debug("start to write doc [bufferSize:"+writeSize+"]");
		long starttime = System.currentTimeMillis();
		long docSize = _myCopyLarge(dosSHA256, zos, new byte[writeSize], log);
		// The long count is narrowed to int here, and this int is what getDocumentFileSize
		// returns.
		this.fileSize = (int)docSize;
		log.debug("end to write doc. wrote "+docSize+" byte in "+(System.currentTimeMillis()-starttime)+" ms.");

		entryData.setSize(docSize);

		return fileSize;
		}

	private void _appendSignature(String fname, byte[] sig, ZipOutputStream zos) throws IOException {
	    ZipEntry entryDocument = new ZipEntry(fname);
	    zos.putNextEntry(entryDocument);
	    // sig must not be null; AsicSWriterStream checks for null or empty before calling.
	    zos.write(sig, 0, sig.length);
		}

	private int readTime = 0;
	private int writeTime = 0;

	/**
	 * Copies the input in chunks until read returns -1 and returns the total byte count. Both
	 * timers are reset first, so they cover only this copy, in milliseconds.
	 */
	private long _myCopyLarge(InputStream input, OutputStream output, byte[] buffer, STL log) throws IOException {
		long count = 0;
		this.writeTime = 0;
		this.readTime = 0;
		int n;
		while (EOF != (n = _myRead(input, buffer, log)) ) {
			long startt = System.currentTimeMillis();
			output.write(buffer, 0, n);
			this.writeTime += (int)(System.currentTimeMillis()-startt);
			count += n;
			}
		log.debug(" wrote "+count+" bytes in "+this.getWriteTime()+" ms.");
		log.debug(" read "+count+" bytes in "+this.getReadTime()+" ms.");
		return count;
		}

	public int getReadTime() {
		return readTime;
	}

	public int getWriteTime() {
		return writeTime;
	}

	private int _myRead(InputStream input, byte[] buffer, STL log) throws IOException {
		long startt = System.currentTimeMillis();
		// read may fill only part of the buffer, so the caller writes just n bytes.
		int s = input.read(buffer);
		this.readTime += (int)(System.currentTimeMillis()-startt);
		return s;
		}

	}
