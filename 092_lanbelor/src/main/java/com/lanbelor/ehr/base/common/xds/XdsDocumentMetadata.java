package com.lanbelor.ehr.base.common.xds;

import com.lanbelor.codesystem.model.CI;

/**
 * Base of the configurations that hold the XDS metadata of a document to submit.
 */
public class XdsDocumentMetadata extends CI
{
	private static final long serialVersionUID = 1L;
}
