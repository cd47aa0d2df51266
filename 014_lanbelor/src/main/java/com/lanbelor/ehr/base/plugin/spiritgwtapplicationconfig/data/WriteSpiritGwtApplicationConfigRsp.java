package com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * Response to a written element of an application's client configuration.
 */
public class WriteSpiritGwtApplicationConfigRsp extends EhrResponseBase {

	private static final long serialVersionUID = 1L;

	public WriteSpiritGwtApplicationConfigRsp() {
		super();
	}

	@Override
	public String toString() {
		return toStringBaseRsp(this.getClass()).toString();
	}
}
