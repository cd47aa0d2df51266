package com.lanbelor.gwt.javascript.client.api;

import com.google.gwt.core.client.JavaScriptObject;

import java.util.Map;

/**
 * Legacy JSNI overlay: an object keyed by MIME type whose values are extension arrays, for example
 * {"image/png": [".png"]}.
 */
public class FileSystemFileTypeAccept extends JavaScriptObject
	{
	
	/**
	 * Overlay types cannot be instantiated directly; use the static create methods.
	 */
	protected FileSystemFileTypeAccept()
		{
		}

	/**
	 * Returns a new file type description instance
	 * 
	 * @param mimeType	A common file MimeType. Common MIME types are available in the IANA's MIME media types list
	 */
	public static FileSystemFileTypeAccept create
		(
		final String mimeType
		)
		{
		return create(mimeType,null);
		}
	
	/**
	 * Returns a new file type description instance
	 * 
	 * @param mimeType	A common file MimeType. Common MIME types are available in the IANA's MIME media types list
	 * @param extensions	A file extension starting with the '.' character (For example: .jpg, .pdf, .doc)
	 */
	public static FileSystemFileTypeAccept create
		(
		final String   mimeType,
		final String[] extensions
		)
		{
		// A null or empty mimeType yields "{}". Null extensions become [] so the key always maps
		// to an array.
		final FileSystemFileTypeAccept accept = JavaScriptObject.createObject().cast();

		if ((mimeType!=null) && (!mimeType.isEmpty()))
			JavaScriptUtil.set(accept,mimeType,((extensions!=null) ? extensions : new String[0]));
		return accept;
		}
	
	/**
	 * Returns a new file type description instance
	 * 
	 * @param mimeTypeAndExtensions	A map with mapping of common file MimeType. Common MIME types are available 
	 * 								in the IANA's MIME media types list. And an array with file extensions starting with the '.' character
	 * 								(For example: .jpg, .pdf, .doc)
	 */
	public static FileSystemFileTypeAccept create(final Map<String,String[]> mimeTypeAndExtensions)
		{
		// Entries are copied as given; null keys or null extension arrays are not filtered out.
		final FileSystemFileTypeAccept accept = (FileSystemFileTypeAccept) JavaScriptObject.createObject();

		if ((mimeTypeAndExtensions!=null) && (!mimeTypeAndExtensions.isEmpty()))
			{
			for (Map.Entry<String,String[]> currentItem : mimeTypeAndExtensions.entrySet())
				JavaScriptUtil.set(accept,currentItem.getKey(),currentItem.getValue());
			}
		return accept;
		}
	
	/**
	 * Get the {@code MIME Type} from this descriptor instance
	 */
	public final String getMimeType()
		{
		// Returns the first own key in enumeration order, or null when empty; with several MIME
		// types, the rest are ignored.
		return internalGetMimeType();
		}
	
	/**
	 * Get the {@code MIME Type} from this descriptor instance
	 */
	protected final native String internalGetMimeType()
		/*-{
		for (var key in this)
			{
			if (Object.prototype.hasOwnProperty.call(this,key))
				return key;
			}
		return null;
		}-*/;
	
	/**
	 * Get the extensions from this descriptor instance
	 */
	public final String[] getExtensions()
		{
		// Returns the value of the same first own key used by getMimeType, or null when the object
		// is empty.
		return internalGetExtensions();
		}
	
	/**
	 * Get the extensions from this descriptor instance
	 */
	protected final native String[] internalGetExtensions()
		/*-{
		for (var key in this)
			{
			if (Object.prototype.hasOwnProperty.call(this,key))
				return this[key];
			}
		return null;
		}-*/;
	
	}
