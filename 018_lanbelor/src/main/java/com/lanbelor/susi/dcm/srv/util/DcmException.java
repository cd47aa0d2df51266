/*
 * Carries a DICOM processing status alongside the usual exception data, so a handler can report a
 * specific status code.
 */
package com.lanbelor.susi.dcm.srv.util;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoBase;

public class DcmException extends SException {

	private static final long serialVersionUID = 8551312885277095947L;

	// 0x0110: DICOM status "Processing Failure"
	private int processingStatus = 272;

	public DcmException(SExceptionInfoBase info, String location, int processingStatus) {
		this(info, null, location, null,processingStatus);
	}			
	public DcmException(SExceptionInfoBase info, String location, Throwable e,int processingStatus) {
		this(info, null, location, e,processingStatus);
	}
	
	public DcmException(SExceptionInfoBase info, String text, String location,int processingStatus) {
		this(info, text, location, null,processingStatus);
	}
	
	/**
	 * Passing -1 keeps the default Processing Failure status; any other value, including 0,
	 * replaces it.
	 */
	public DcmException(SExceptionInfoBase info, String text, String location, Throwable e,int processingStatus) {
		super(info, text, location, e);
		if( processingStatus != -1 ){
			this.processingStatus = processingStatus;
		}
	}
	public int getProcessingStatus() {
		return processingStatus;
	}

}
