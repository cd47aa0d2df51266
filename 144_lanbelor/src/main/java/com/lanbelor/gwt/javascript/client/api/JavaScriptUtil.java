package com.lanbelor.gwt.javascript.client.api;

import com.google.gwt.dom.client.Element;

import jsinterop.annotations.JsFunction;

public class JavaScriptUtil
	{

	/**
	 * Sets a property value in a given object
	 * 
	 * @param object	Given object to modify
	 * @param key		Property name to set
	 * @param value		New value to set
	 * 
	 */
	public static native void set(Object object,String key,Object value)
		/*-{
		object[key] = value;
		}-*/;
		
	public static native Object get(Object object,String key)
		/*-{
		return object[key];
		}-*/;
		
	public static native boolean has(Object object,String key)
		/*-{
		return object.hasOwnProperty(key);
		}-*/;
		
	/**
	 * Removes a property from a given object and returns its former value
	 * 
	 */
	public static native Object delete(Object object,String key)
		/*-{
		var value = object[key];
		delete object[key];
		return value;
		}-*/;
		
	/**
	 * The callback gets keys only and sees own enumerable properties, skipping inherited ones.
	 */
	public static native void forEach(Object object,JavaScriptForEachCallbackFn callback)
		/*-{
		for (key in object)
			{
			if (object.hasOwnProperty(key))
				callback(key);
			}
		}-*/;

	public static native void console(Object object)
		/*-{
		console.log(object);
		}-*/;

	public static native Object getGlobalObject(String name)
		/*-{
		return window[name];
		}-*/;

	public static native boolean isElementOnDom(Element element)
		/*-{
		return element.isConnected;
		}-*/;

	public static native boolean isDescendantOfParent(Element parent,Element child)
		/*-{
		return parent.contains(child);
		}-*/;

	/**
	 * Performs click operation on the given element
	 * @param element	Target element to perform the click (Usually a graphical component 
	 * 					such as image or custom div)
	 */
	public static native void clickElement(Element element)
		/*-{
		element.click();
		}-*/;

	/**
	 * Gets the current focused element
	 * 
	 */
	public static native Element getFocusedElement()
		/*-{
		return $doc.activeElement;
		}-*/;
		
	/**
	 * Returns {@code true} if the given element is the currently
	 * active (focused) one. To get the current focused element the
	 * {@link #getFocusedElement()} should be used.
	 * 
	 * @param element	Element to check
	 */
	public static native boolean isActiveElement(Element element)
		/*-{
		return element === $doc.activeElement;
		}-*/;
		
	/**
	 * Scrolls to the given UI element
	 * 
	 * @param element	Element to scroll into view
	 */
	public static native void scrollIntoView(Element element)
		/*-{
		element.scrollIntoView(true);
		}-*/;

	/**
	 * Decodes a base-64 encoded string to a plain text string
	 * using the Javascript {@code atob()} method
	 * 
	 * @param base64	String in a base-64 format
	 */
	public static native String decodeBase64(String base64)
		/*-{
		return atob(base64);
		}-*/;

	/**
	 * Encodes a plain text string to a base-64 encoded string
	 * using the Javascript {@code btoa()} method
	 * 
	 * @param text	Plain text string
	 */
	public static native String encodeBase64(String text)
		/*-{
		return btoa(text);
		}-*/;

	/**
	 * Encodes a JSON string value into a HTML code to display the formatted sintax
	 * 
	 * @param 	json JSON value
	 * @return	String with the HTML formatted code
	 */
	public static native String syntaxHighlightJson(String json)
		/*-{
		if (json==null)
			return "";
		
		if (typeof(json)!="string")
			json = JSON.stringify(json,undefined,2);
		json = json.replace(/&/g,"&amp;").replace(/</g,"&lt;").replace(/>/g,"&gt;");
		return json.replace
			(/("(\\u[a-zA-Z0-9]{4}|\\[^u]|[^\\"])*"(\s*:)?|\b(true|false|null)\b|-?\d+(?:\.\d*)?(?:[eE][+\-]?\d+)?)/g,
				function(match)
					{
					var cls = 'number';
					
					if (/^"/.test(match))
						cls = (/:$/.test(match)) ? 'key' : 'string';
					else if (/true|false/.test(match))
						cls = 'boolean';
					else if (/null/.test(match))
						cls = 'null';
					return '<span class="' + cls + '">' + match + '</span>';
					});
		}-*/;
		
	@JsFunction
	public interface JavaScriptForEachCallbackFn
		{
		
		void onKey(String key);

		}
	
	}
