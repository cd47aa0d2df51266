/*
 * Groups upload entries: its children of class UploadMimeType form the allowed list, and one
 * integer attribute caps the file size. The static block also calls UploadMimeType.init(), so the
 * child class is registered whenever this one is.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

public class UploadMimeTypes extends CI {
	
	private static final long serialVersionUID = -3255192061930369966L;

	static {
		COBClassModel.instance().addClassDef("UploadMimeTypes", UploadMimeTypes.class, "");
		UploadMimeType.init();
	}
	public static void init() {
	}
	@GwtIncompatible
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}	
	
	public List<UploadMimeType> getUploadMimeTypes() {
		// Walks getChilds() and keeps only the children that match a class filter for
		// UploadMimeType. Any other child is left out of the list.
		return new IteratorCOBImpl(getChilds(), new COBIteratorFilter[] {new COBIteratorFilterClass(UploadMimeType.class)}).getList();
	}
	
	public Integer getMaxFileSizeMB() {
		try {
			return (Integer) new AttrCfgInt("maxFileSizeMB", UploadMimeTypes.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, -1, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
		}
		// -1 is both the fourth argument above and the value returned after a CodeSystemException,
		// so callers cannot tell a failure from that result.
		return -1;
	}	
	
}
