/*
 * Holds the MIME type entries of a document classification and returns its
 * DocumentClassificationMimeType children as a list. Loading the class also initialises
 * DocumentClassificationMimeType, so both register with COBClassModel together.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

/**
 * The MIME types allowed for a document classification.
 */
public class DocumentClassificationMimeTypes extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("DocumentClassificationMimeTypes", DocumentClassificationMimeTypes.class, "");
		// Calling the empty init() is enough to run that class's static block.
		DocumentClassificationMimeType.init();
	}

	public DocumentClassificationMimeTypes() {
	}

	public static void init() {
	}

	/**
	 * The configured MIME types.
	 */
	public List<DocumentClassificationMimeType> getDocumentClassificationMimeTypes() {
		// IteratorCOBImpl filters the children with a single COBIteratorFilterClass, so only
		// DocumentClassificationMimeType entries remain in the returned list.
		return new IteratorCOBImpl(this.getChilds(), new COBIteratorFilter[]{new COBIteratorFilterClass(DocumentClassificationMimeType.class)}).getList();
	}
}
