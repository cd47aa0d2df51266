/*
 * Reads one upload entry, a MIME type and a file extension, from the configuration object it is
 * bound to. The static block registers the class as "UploadMimeType", and the empty init() only
 * forces that class initialization.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

public class UploadMimeType extends CI {
	
	private static final long serialVersionUID = 2318290711108288027L;

	static {
		COBClassModel.instance().addClassDef("UploadMimeType", UploadMimeType.class, "");
	}
	public static void init() {
	}
	@GwtIncompatible
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}	
	
	public String getMimeType() {
		// A CodeSystemException is printed and swallowed, so callers get null on a failed lookup
		// and must handle it. getFileExtention behaves the same way but passes false as the
		// boolean argument.
		try {
			return (String) new AttrCfgStr("mimeType", UploadMimeType.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getFileExtention() {
		try {
			return (String) new AttrCfgStr("fileExtention", UploadMimeType.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
		}
		return null;
	}	
	
}
