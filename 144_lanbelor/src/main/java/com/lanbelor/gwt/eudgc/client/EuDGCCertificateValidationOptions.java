/*
 * Describes the plain JavaScript Object handed to EuDgc_validate: explicitCerts carries
 * certificate infos, and certFilter is a JsFunction that JavaScript can call with an
 * EuDGCDataCertInfo to get a boolean.
 */
package com.lanbelor.gwt.eudgc.client;

import jsinterop.annotations.JsFunction;
import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType(isNative = true, namespace = JsPackage.GLOBAL, name = "Object")
public class EuDGCCertificateValidationOptions
{
	@JsProperty
	public EuDGCDataCertInfo[] explicitCerts;

	@JsProperty
	public JsFunctionCertFilter certFilter;

	@JsFunction
	public interface JsFunctionCertFilter
	{
		boolean filter(EuDGCDataCertInfo certInfo);
	}
}
