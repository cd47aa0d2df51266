package com.lanbelor.ehr.base.plugin.licensing.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * The dashboard entries by license status (EhrRS_Licensing.loadEntries); every status maps to a
 * list, empty when no license has it.
 */
public class LicenseDashBoardInfoRsp implements Serializable {

	private static final long serialVersionUID = 1L;

	protected HashMap<LicenseDto.Status, List<LicenseDBValObject>> valueMap;

	public LicenseDashBoardInfoRsp() {
	}

	public LicenseDashBoardInfoRsp(HashMap<LicenseDto.Status, List<LicenseDBValObject>> valueMap) {
		this.valueMap = valueMap;
	}

	public HashMap<LicenseDto.Status, List<LicenseDBValObject>> getValueMap() {
		return valueMap;
	}
}
