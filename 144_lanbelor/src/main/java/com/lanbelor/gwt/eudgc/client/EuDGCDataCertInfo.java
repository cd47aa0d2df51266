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
	 * Read from a JavaScript number, so values above 2^53 lose precision.
	 */
	@JsProperty
	public long notafter;

	@JsProperty
	public long notbefore;

	@JsProperty
	public String pubkey;

	@JsProperty
	public String rawX509data;

	@JsProperty
	public String subject;
}
