/*
 * Wraps one ASIC_SReader and delegates to it. Because the reader keeps the signature between
 * calls, getESignature only succeeds after getSignedDataInputStream has found one.
 */
package com.lanbelor.ets.etsi.asic.io;

import com.lanbelor.ets.etsi.asic.asic_s.ASIC_SReader;
import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

public class AsicSReaderStream {

	private final ASIC_SReader asicR;

	public AsicSReaderStream() throws Exception {
		this.asicR = new ASIC_SReader();
	}


	public InputStream getSignedDataInputStream(InputStream asicIn, STL log) throws NoSuchAlgorithmException, IOException, SException {
		return this.asicR.getSignedDataInputStream(asicIn, log);
		}

	/**
	 * Propagates the reader's SException when it is called before extraction.
	 */
	public byte[] getESignature() throws Exception {
		return this.asicR.geteSignature();
		}


}
