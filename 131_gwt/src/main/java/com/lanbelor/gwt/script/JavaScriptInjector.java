package com.lanbelor.gwt.script;

import com.google.gwt.core.client.Callback;
import com.google.gwt.core.client.ScriptInjector;

/**
 * Loads a JavaScript file into the page's top window.
 */
public class JavaScriptInjector {

	/**
	 * Injects the script at the given URL; the callback is told when it has loaded or failed.
	 */
	public static void inject(String url, Callback<Void, Exception> callback) {
		ScriptInjector.fromUrl(url).setWindow(ScriptInjector.TOP_WINDOW).setCallback(callback).inject();
	}
}
