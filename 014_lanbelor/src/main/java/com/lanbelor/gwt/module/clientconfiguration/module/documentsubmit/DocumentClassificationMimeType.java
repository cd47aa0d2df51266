/*
 * Reads one allowed MIME type entry of a document classification and exposes its formatCode
 * attribute as a raw string. The getter builds a new AttrCfgStr accessor on every call, bound to
 * this class with the COB_ONLY resolver, a null default and the optional flag, and reads it from
 * this instance.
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
 * One MIME type (the key) allowed for a document classification, with its format code.
 */
public class DocumentClassificationMimeType extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("DocumentClassificationMimeType", DocumentClassificationMimeType.class, "");
	}

	public DocumentClassificationMimeType() {
	}

	public static void init() {
	}

	/**
	 * The format code ("code^scheme^display") of documents of this MIME type.
	 */
	public String getFormatCode() {
		try {
			return (String) new AttrCfgStr("formatCode", DocumentClassificationMimeType.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
		} catch (CodeSystemException e) {
			// On a CodeSystemException the trace goes to stderr and null is returned, the same as
			// the default, so callers must handle null.
			e.printStackTrace();
			return null;
		}
	}
}
