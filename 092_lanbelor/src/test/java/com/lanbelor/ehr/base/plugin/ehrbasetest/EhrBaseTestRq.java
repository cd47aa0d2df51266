package com.lanbelor.ehr.base.plugin.ehrbasetest;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Request of the test plugin: a text to echo ("fail" makes the handler throw).
 */
public class EhrBaseTestRq extends EhrRequestBase {
	private static final long serialVersionUID = 1L;

	public String text;

	public EhrBaseTestRq() {
	}

	public EhrBaseTestRq(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return "EhrBaseTestRq[" + text + "]";
	}
}
