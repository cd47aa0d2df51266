/*
 * Carries the echoed text back from EhrBaseTestHandler; toString wraps it in EhrBaseTestRsp[...]
 * so assertion messages show it.
 */
package com.lanbelor.ehr.base.plugin.ehrbasetest;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * Response of the test plugin.
 */
public class EhrBaseTestRsp extends EhrResponseBase {
	private static final long serialVersionUID = 1L;

	public String text;

	public EhrBaseTestRsp() {
	}

	@Override
	public String toString() {
		return "EhrBaseTestRsp[" + text + "]";
	}
}
