package com.lanbelor.gwt.javascript.client.api;

import jsinterop.annotations.JsOverlay;
import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * An instance describing a specific file type for use in the {@code showOpenFilePicker()} method.
 * 
 */
@JsType(isNative=true,name="Object",namespace=JsPackage.GLOBAL)
public class FileSystemFileType
	{
	
	/**
	 * Plain JavaScript object with "description" and "accept" properties, read by the file
	 * pickers.
	 */
	public String description;
	public FileSystemFileTypeAccept accept;

	/**
	 * An empty description or a null accept is left unset. A blank but non-empty description such
	 * as " " is still stored, unlike the directory id check.
	 */
	@JsOverlay
	public final static FileSystemFileType create
		(
		final String description,
		final FileSystemFileTypeAccept accept
		)
		{
		final FileSystemFileType fsFileType = new FileSystemFileType();

		if ((description!=null) && (!description.isEmpty()))
			fsFileType.setDescription(description);
		if (accept!=null)
			fsFileType.setAccept(accept);
		return fsFileType;
		}
	
	/**
	 * A null or empty mimeType gives an accept object with no keys, but the type is still created.
	 */
	@JsOverlay
	public final static FileSystemFileType create
		(
		final String     description,
		final String     mimeType,
		final String[]   extensions
		)
		{
		return create(description,FileSystemFileTypeAccept.create(mimeType,extensions));
		}
	
	/**
	 * The extensions list ends up as an empty array, so the type carries only the MIME key.
	 */
	@JsOverlay
	public final static FileSystemFileType create
		(
		final String     description,
		final String     mimeType
		)
		{
		return create(description,FileSystemFileTypeAccept.create(mimeType));
		}
	
	/**
	* An optional string with a user understandable description of the
	* file types that are accepted by the file picker
	*
	*/
	@JsProperty(name="description")
	public final native String getDescription();

	/**
	* An optional string with a user understandable description of the
	* file types that are accepted by the file picker
	*
	*/
	@JsProperty(name="description")
	public final native void setDescription(String description);

	/**
	* A required FilePickerAcceptMap, describing an object that contains
	* one or more MIME types as keys, and arrays of file extensions as values
	*
	*/
	@JsProperty(name="accept")
	public final native FileSystemFileTypeAccept getAccept();

	/**
	* A required FilePickerAcceptMap, describing an object that contains
	* one or more MIME types as keys, and arrays of file extensions as values
	*
	*/
	@JsProperty(name="accept")
	public final native void setAccept(FileSystemFileTypeAccept accept);

	}
