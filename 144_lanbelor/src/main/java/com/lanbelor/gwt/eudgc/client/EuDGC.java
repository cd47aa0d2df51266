/*
 * Binds global JavaScript functions through JsInterop: EuDgc_parse turns an input string into a
 * Promise of EuDGCData, and both EuDgc_validate overloads call one global function, optionally
 * passing validation options.
 */
package com.lanbelor.gwt.eudgc.client;

import com.lanbelor.gwt.javascript.client.api.promise.Promise;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsPackage;

public class EuDGC
{
	@JsMethod(namespace = JsPackage.GLOBAL)
	public static native Promise<EuDGCData> EuDgc_parse(String input);

	@JsMethod(namespace = JsPackage.GLOBAL)
	public static native Promise<EuDGCDataCertInfo> EuDgc_validate(String input);

	@JsMethod(namespace = JsPackage.GLOBAL)
	public static native Promise<EuDGCDataCertInfo> EuDgc_validate(String input,
																								 EuDGCCertificateValidationOptions options);
}
