package com.lanbelor.gwt.javascript.client.api;

import jsinterop.annotations.JsOverlay;
import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * Options for the open-file picker; "multiple" and "excludeAcceptAllOption" are always written,
 * even when false.
 */
@JsType(isNative=true,name="Object",namespace=JsPackage.GLOBAL)
public class FileSystemOpenFilePickerOptions extends FileSystemFilePickerOptions {
	
	public boolean multiple;

	@JsOverlay
	public final static FileSystemOpenFilePickerOptions create(final String id)
		{
		// Single-file selection with the accept-all option kept and no start directory or types.
		return create(id,false,false,null,null);
		}

	@JsOverlay
	public final static FileSystemOpenFilePickerOptions create(final FileSystemFileType[] types)
		{
		return create(null,false,false,null,types);
		}

	@JsOverlay
	public final static FileSystemOpenFilePickerOptions create
		(
		final String 	id,
		final boolean 	multiple,
		final boolean 	excludeAcceptAllOption,
		final FileSystemAccess.WellKnownDirectory startIn,
		final FileSystemFileType[] types
		)
		{
		final FileSystemOpenFilePickerOptions options = new FileSystemOpenFilePickerOptions();

		// The id check has no trim, so a whitespace-only id is stored, unlike in the directory
		// picker options.
		if ((id!=null) && (!id.isEmpty()))
			options.setId(id);
		options.setMultiple(multiple);
		options.setExcludeAcceptAllOption(excludeAcceptAllOption);
		if (startIn!=null)
			options.setStartIn(startIn);
		// Null or empty types are skipped so "types" is absent rather than [].
		if ((types!=null) && (types.length > 0))
			options.setTypes(types);
		return options;
		}

	/**
	* A boolean parameter specifying if multiple highlighted files are valid
	* for selection (true), or if only one is allowed (false).
	*
	*/
	@JsProperty(name="multiple")
	public final native boolean isMultiple();

	/**
	* A boolean parameter specifying if multiple highlighted files are valid
	* for selection (true), or if only one is allowed (false).
	*
	*/
	@JsProperty(name="multiple")
	public final native void setMultiple(boolean multiple);

	}
