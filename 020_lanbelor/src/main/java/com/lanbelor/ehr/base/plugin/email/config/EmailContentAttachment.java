/*
 * One file attached to an email: a file path and a size limit in kilobytes. The static block
 * registers the class and its two attribute descriptors. afterInitCS copies the resolved values
 * into fields that the getters return.
 */
package com.lanbelor.ehr.base.plugin.email.config;

import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * The <code>&lt;CLASS&gt;</code> EmailContentAttachment.
 *
 */
public class EmailContentAttachment extends CI {

	private static final long serialVersionUID = -820523908186303736L;

	private static final AttrCfgStr filePathCfg;

	private static final AttrCfgInt maxSizeKBCfg;

	static {
		COBClassModel.instance().addClassDef("EmailContentAttachment", EmailContentAttachment.class,
				"EmailContentAttachment");

		filePathCfg = new AttrCfgStr("filePath", EmailContentAttachment.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
				null, true, "filePath");
		// The default of -1 applies when maxSizeKB is not configured, and it matches the value the
		// field holds before afterInitCS runs.
		maxSizeKBCfg = new AttrCfgInt("maxSizeKB", EmailContentAttachment.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, -1, false, "maxSizeKB");
	}

	public static void init() {
		// do nothing, just init the static part
	}

	protected String filePath = null;

	protected int maxSizeKB = -1;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		filePath = (String) filePathCfg.value(this);
		// The Integer returned by the descriptor is unboxed into the primitive field, so a null
		// value would throw NullPointerException here.
		maxSizeKB = (Integer) maxSizeKBCfg.value(this);
	}

	public String getFilePath() {
		return filePath;
	}

	public int getMaxSizeKB() {
		return maxSizeKB;
	}

}
