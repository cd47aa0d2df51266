package com.lanbelor.gwt.javascript.client.api;

import com.lanbelor.gwt.javascript.client.api.promise.Promise;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * The Blob interface represents a blob, which is a file-like object of immutable, raw data; they can be read as text 
 * or binary data, or converted into a ReadableStream so its methods can be used for processing the data.
 * Blobs can represent data that isn't necessarily in a JavaScript-native format. The File interface is based on Blob, 
 * inheriting blob functionality and expanding it to support files on the user's system.
 * To construct a Blob from other non-blob objects and data, use the Blob() constructor. To create a blob that 
 * contains a subset of another blob's data, use the slice() method. To obtain a Blob object for a file on the user's 
 * file system, see the File documentation.
 */
@JsType(isNative = true, namespace = JsPackage.GLOBAL)
public class Blob {

	/**
	 * The size, in bytes, of the data contained in the Blob object.
	 * 
	 * @see Blob.getSize()
	 */
	public int size;
	
	/**
	 * A string indicating the MIME type of the data contained in the Blob. If the type is unknown, this string is empty.
	 * 
	 * @see Blob.getType()
	 */
	public String type;
	
	/**
	 * Creates a new Blob object containing the data in the specified array.
	 */
	public Blob(Object firstPart) {}
	
	/**
	 * Creates a new Blob object containing the data in the specified array.
	 */
	public Blob(Object firstPart, BlobOptions blobOptions) {}
	
	/**
	 * Returns the size of the Blob in bytes.
	 * 
	 * @see Blob.size
	 */	  
	@JsProperty(name = "size")
	public final native int getSize();
	
	/**
	 * Returns the MIME type or mime type of the Blob. If the type is unknown, an empty string is returned.
	 * 
	 * @see Blob.type
	 */
	@JsProperty(name = "type")
	public final native String getType();
	
	/**
	 * Creates and returns a new Blob object which contains data from a subset of the blob on which it's called.
	 * 
	 * @return
	 */
    public final native Blob slice();
	
	/**
	 * Creates and returns a new Blob object which contains data from a subset of the blob on which it's called.
	 * 
	 * @param start
	 * @return
	 */
	public final native Blob slice(int start);
	
	/**
	 * Creates and returns a new Blob object which contains data from a subset of the blob on which it's called.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public final native Blob slice(int start, int end);
	
	/**
	 * Creates and returns a new Blob object which contains data from a subset of the blob on which it's called.
	 * 
	 * @param start
	 * @param end
	 * @param contentType
	 * @return
	 */
	public final native Blob slice(int start, int end, String contentType);
	
	/**
	 * Returns a promise that resolves with a string containing the contents of the blob, interpreted as UTF-8.
	 * 
	 * @return
	 */
	public native Promise<String> text();
	
}
