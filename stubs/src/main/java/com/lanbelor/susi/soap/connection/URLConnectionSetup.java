/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.soap.connection;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Sets up the connection to a SOAP endpoint: answers the URL of the WSE to call.
 */
public class URLConnectionSetup {

	public URL setup(WSE wse, STL stl, SusiTransactionData data) throws SException {
		if (wse == null) throw new SException(SExceptionInfo.WSEIsNull);
		try {
			URL url = new URL(wse.url());
			stl.debug("connection set up for " + url);
			return url;
		} catch (MalformedURLException e) {
			throw new SException(SExceptionInfo.MalformatedURLFormat, wse.url(), e);
		}
	}
}
