/*
 * Typed view of one plain JavaScript Object in the EuDGCData.r array; each of its seven string
 * fields reads the property of the same name.
 */
package com.lanbelor.gwt.eudgc.client;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType(isNative = true, namespace = JsPackage.GLOBAL, name = "Object")
public class EuDGCDataRecovered
{
	@JsProperty
	public String tg;

	@JsProperty
	public String fr;

	@JsProperty
	public String co;

	@JsProperty
	public String is;

	@JsProperty
	public String df;

	@JsProperty
	public String du;

	@JsProperty
	public String ci;
}
