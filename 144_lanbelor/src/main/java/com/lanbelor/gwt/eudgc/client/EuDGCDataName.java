/*
 * Typed view of the plain JavaScript Object in EuDGCData.nam, whose four string fields read the
 * like-named properties unchanged.
 */
package com.lanbelor.gwt.eudgc.client;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType(isNative = true, namespace = JsPackage.GLOBAL, name = "Object")
public class EuDGCDataName
{
	@JsProperty
	public String fnt;

	@JsProperty
	public String fn;

	@JsProperty
	public String gn;

	@JsProperty
	public String gnt;
}
