package com.lanbelor.gwt.javascript.client.api;

import jsinterop.annotations.JsOverlay;
import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * 
 * @see Blob
 */
@JsType(isNative = true, namespace = JsPackage.GLOBAL, name = "Object")
public class BlobOptions {
	
	/**
	 * A JSONValue with a type property set to a string, with default be empty. 
	 * It represents the MIME type that the blob will give to the User Agent. 
	 * Lowercase is recommended.
	 */
	@JsProperty
	public String type;
	
	/**
	 * Creates blob options with the given MIME type
	 * 
	 * @param type
	 * @return
	 */
	@JsOverlay
	public static BlobOptions create(String type) {
		// Builds a plain JS object {type: ...} rather than a real constructor call, because the
		// type is named "Object".
		BlobOptions blobOptions = new BlobOptions();
		blobOptions.setType(type);
		return blobOptions;
	}

	/**
	 * Getter - A JSONValue with a type property set to a string, with default be empty. 
	 * It represents the MIME type that the blob will give to the User Agent. 
	 * Lowercase is recommended.
	 * 
	 * @see Blob.options.type
	 */
	@JsProperty(name = "type")
	public final native String getType();
	
	/**
	 * Setter - A JSONValue with a type property set to a string, with default be empty. 
	 * It represents the MIME type that the blob will give to the User Agent. 
	 * Lowercase is recommended.
	 * 
	 * @see Blob.options.type
	 */
	@JsProperty(name = "type")
	public final native void setType(String type);
	
}
