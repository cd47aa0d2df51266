/*
 * Holds the outcome of one retrieve: the document response, which stays null until it is set, and
 * a list of partial errors that starts empty. The setter swaps the list reference and does not
 * copy or merge it.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.handler;

import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.xds.metadata.DocumentResponse;

import java.util.ArrayList;

public class XdsSQRetrieveResult {
	private DocumentResponse docResponse = null;

	private ArrayList<XdsQPartialError> partErrors = new ArrayList<XdsQPartialError>();

	public XdsSQRetrieveResult() {
	}

	public void setDocResponse(DocumentResponse docResponse) {
		this.docResponse = docResponse;
	}

	public DocumentResponse getDocResponse() {
		return docResponse;
	}

	public void setPartErrors(ArrayList<XdsQPartialError> errors) {
		partErrors = errors;
	}

	public ArrayList<XdsQPartialError> getPartErrors() {
		return partErrors;
	}
}
