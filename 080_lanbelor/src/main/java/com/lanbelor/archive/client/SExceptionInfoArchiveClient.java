/*
 * Declares the archive client's error kinds as shared constants, each at ERROR level with its own
 * short code. All of them use the same ImportDeamon prefix, are marked as SERVER faults and are
 * flagged ExternalReturnable.YES.
 */
package com.lanbelor.archive.client;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.translog.log.obj.STLLevel;

public class SExceptionInfoArchiveClient extends SExceptionInfo {
	
	public static final SExceptionInfoArchiveClient DocumentRetrieveFailed
	= new SExceptionInfoArchiveClient(STLLevel.ERROR, "Document Retrieve Failed", "arch-1");
	public static final SExceptionInfoArchiveClient EmptyDocumentRetrieved
	= new SExceptionInfoArchiveClient(STLLevel.ERROR, "Empty Document Retrieved", "arch-2");
	public static final SExceptionInfoArchiveClient UnableToRetrieveUserPermissions
	= new SExceptionInfoArchiveClient(STLLevel.ERROR, "Unable To Retrieve User Permissions", "arch-5");

	/**
	 * Calling this empty static method forces the class to initialize, which creates the constants
	 * above.
	 */
	public static void init() {
    }

	protected SExceptionInfoArchiveClient(STLLevel level, String text, String code) {
		super(level, text, ExceptionPrefix.ImportDeamon, code, ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES);
	}

}
