/*
 * Typed view of a plain JavaScript Object, such as the one EuDgc_parse resolves to; arrays v, t
 * and r hold EuDGCDataVaccination, EuDGCDataTest and EuDGCDataRecovered objects.
 */
package com.lanbelor.gwt.eudgc.client;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType(isNative = true, namespace = JsPackage.GLOBAL, name = "Object")
public class EuDGCData
{
	@JsProperty
	public String dob;

	@JsProperty
	public String ver;

	@JsProperty
	public EuDGCDataName nam;

	@JsProperty
	public EuDGCDataVaccination[] v;

	@JsProperty
	public EuDGCDataTest[] t;

	@JsProperty
	public EuDGCDataRecovered[] r;
}
