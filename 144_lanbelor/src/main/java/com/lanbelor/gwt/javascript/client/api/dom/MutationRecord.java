package com.lanbelor.gwt.javascript.client.api.dom;

import jsinterop.annotations.JsType;

/**
 * Native binding to a record the browser's MutationObserver hands to its callback.
 */
@JsType( namespace = "<global>", name = "MutationRecord", isNative = true )
public class MutationRecord {

}
