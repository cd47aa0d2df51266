/*
 * A code-system item registered under "BPPC" that holds seven string settings: a title, type,
 * format and confidentiality codes, a policy code system with its name, and a level-2
 * configuration name. afterInitCS reads each setting once into a field, and the getters serve
 * those fields afterwards. CdaEBPCfg.getBPPC finds this item by its class.
 */
package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

public class BPPCSet extends CI {
	private static final long serialVersionUID = -2755933809783570255L;

	static {
		// Runs when the class is initialized, which a call to the empty init method triggers.
		COBClassModel.instance().addClassDef("BPPC", BPPCSet.class,
				"BPPC item");
	}

	/**
	 * All seven descriptors use COB_ONLY with null and true in the same argument positions; they
	 * differ only in attribute name and label.
	 */
	private static final AttrCfgStr titleCobCfg = new AttrCfgStr("title",
			BPPCSet.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			null, true, "Title");
	private static final AttrCfgStr typeCodeCobCfg = new AttrCfgStr("typeCode",
			BPPCSet.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			null, true, "TypeCode");
	private static final AttrCfgStr formatCodeCobCfg = new AttrCfgStr(
			"formatCode", BPPCSet.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true,
			"FormatCode");
	private static final AttrCfgStr confidentialityCodeCobCfg = new AttrCfgStr(
			"confidentialityCode", BPPCSet.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true,
			"ConfidentialityCode");
	private static final AttrCfgStr policyCodeSystemCobCfg = new AttrCfgStr(
			"policyCodeSystem", BPPCSet.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true,
			"PolicyCodeSystem");
	private static final AttrCfgStr policyCodeSystemNameCobCfg = new AttrCfgStr(
			"policyCodeSystemName", BPPCSet.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true,
			"PolicyCodeSystemName");
	private static final AttrCfgStr level2ConfigurationCobCfg = new AttrCfgStr(
			"level2Configuration", BPPCSet.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true,
			"Level2Configuration");

	/**
	 * Has no body; a call forces class initialization and so the registration above.
	 */
	public static void init() {

	}

	/**
	 * Stay null until afterInitCS assigns them.
	 */
	private String title = null;
	private String typeCode = null;
	private String formatCode = null;
	private String confidentialityCode = null;
	private String policyCodeSystem = null;
	private String policyCodeSystemName = null;
	private String level2Configuration = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		// Base initialization comes before the attribute reads.
		super.afterInitCS();
		this.title = titleCobCfg.value(this);
		this.typeCode = typeCodeCobCfg.value(this);
		this.formatCode = formatCodeCobCfg.value(this);
		this.confidentialityCode = confidentialityCodeCobCfg.value(this);
		this.policyCodeSystem = policyCodeSystemCobCfg.value(this);
		this.policyCodeSystemName = policyCodeSystemNameCobCfg.value(this);
		this.level2Configuration = level2ConfigurationCobCfg.value(this);
	}

	@Override
	public String toString() {
		// Prints null for any attribute not yet read, for example "BPPCSet [Title=null, ..."
		// before afterInitCS has run.
		return "BPPCSet [Title=" + this.title + ", TypeCode=" + this.typeCode
				+ ", FormatCode=" + this.formatCode + ", ConfidentialityCode="
				+ this.confidentialityCode + ", PolicyCodeSystem="
				+ this.policyCodeSystem + ", PolicyCodeSystemName="
				+ this.policyCodeSystemName + ", Level2Configuration="
				+ this.level2Configuration + "]";
	}

	public String getTitle() {
		return title;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public String getFormatCode() {
		return formatCode;
	}

	public String getConfidentialityCode() {
		return confidentialityCode;
	}

	public String getPolicyCodeSystem() {
		return policyCodeSystem;
	}

	public String getPolicyCodeSystemName() {
		return policyCodeSystemName;
	}

	public String getLevel2Configuration() {
		return level2Configuration;
	}
}
