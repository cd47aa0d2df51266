/*
 * Typed view of one plain JavaScript Object in the EuDGCData.t array, whose ten string fields map
 * one to one onto like-named properties; nothing here converts or checks them.
 */
package com.lanbelor.gwt.eudgc.client;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType(isNative = true, namespace = JsPackage.GLOBAL, name = "Object")
public class EuDGCDataTest
{
	@JsProperty
	public String tg;

	@JsProperty
	public String tt;

	@JsProperty
	public String nm;

	@JsProperty
	public String ma;

	@JsProperty
	public String sc;

	@JsProperty
	public String tr;

	@JsProperty
	public String tc;

	@JsProperty
	public String co;

	@JsProperty
	public String is;

	@JsProperty
	public String ci;
}
