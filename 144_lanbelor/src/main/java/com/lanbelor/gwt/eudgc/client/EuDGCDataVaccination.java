/*
 * Typed view of one plain JavaScript Object in the EuDGCData.v array; eight fields read strings,
 * while dn and sd are read as int, so those properties must be numbers.
 */
package com.lanbelor.gwt.eudgc.client;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType(isNative = true, namespace = JsPackage.GLOBAL, name = "Object")
public class EuDGCDataVaccination
{
	@JsProperty
	public String ci;

	@JsProperty
	public String co;

	@JsProperty
	public int dn;

	@JsProperty
	public String dt;

	@JsProperty
	public String is;

	@JsProperty
	public String ma;

	@JsProperty
	public String mp;

	@JsProperty
	public int sd;

	@JsProperty
	public String tg;

	@JsProperty
	public String vp;
}
