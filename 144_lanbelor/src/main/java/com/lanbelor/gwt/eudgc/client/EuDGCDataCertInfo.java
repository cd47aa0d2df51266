package com.lanbelor.gwt.eudgc.client;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * Plain JavaScript object describing one signing certificate, as returned by EuDgc_validate.
 */
@JsType(isNative = true, namespace = JsPackage.GLOBAL, name = "Object")
public class EuDGCDataCertInfo
{
	@JsProperty
	public String issuer;

	/**
	 * A JavaScript number, read as a double because the compiled code emulates long.
	 */
	@JsProperty
	public double notafter;

	@JsProperty
	public double notbefore;

	@JsProperty
	public String pubkey;

	@JsProperty
	public String rawX509data;

	@JsProperty
	public String subject;
}
