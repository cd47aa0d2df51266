/*
 * Package-private, non-final holder pairing a content type with a document stream for same-package
 * code.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.worker;

import java.io.InputStream;

public class RetrieveData {
	String contentType = null;
	InputStream docStream = null;

	RetrieveData(String type, InputStream stream) {
		contentType = type;
		docStream = stream;
	}
}
