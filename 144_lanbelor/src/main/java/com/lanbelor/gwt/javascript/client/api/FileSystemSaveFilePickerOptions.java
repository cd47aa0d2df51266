package com.lanbelor.gwt.javascript.client.api;

import jsinterop.annotations.JsOverlay;
import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * Options for the save-file picker; "excludeAcceptAllOption" is always written.
 */
@JsType(isNative=true,name="Object",namespace=JsPackage.GLOBAL)
public class FileSystemSaveFilePickerOptions extends FileSystemFilePickerOptions {
	
	public String suggestedName;

	@JsOverlay
	public final static FileSystemSaveFilePickerOptions create(final String id)
		{
		return create(id,false,null,null,null);
		}

	@JsOverlay
	public final static FileSystemSaveFilePickerOptions create(final FileSystemFileType[] types)
		{
		return create(null,false,null,null,types);
		}

	/**
	 * Leaves id and startIn unset and keeps the accept-all option.
	 */
	@JsOverlay
	public final static FileSystemSaveFilePickerOptions create
		(
		final String 	suggestedName,
		final FileSystemFileType[] types
		)
		{
		return create(null,false,suggestedName,null,types);
		}

	@JsOverlay
	public final static FileSystemSaveFilePickerOptions create
		(
		final String 	id,
		final boolean 	excludeAcceptAllOption,
		final String 	suggestedName,
		final FileSystemAccess.WellKnownDirectory startIn,
		final FileSystemFileType[] types
		)
		{
		final FileSystemSaveFilePickerOptions options = new FileSystemSaveFilePickerOptions();

		if ((id!=null) && (!id.isEmpty()))
			options.setId(id);
		options.setExcludeAcceptAllOption(excludeAcceptAllOption);
		// An empty suggested name is left unset, so no name is suggested.
		if ((suggestedName!=null) && (!suggestedName.isEmpty()))
			options.setSuggestedName(suggestedName);
		if (startIn!=null)
			options.setStartIn(startIn);
		if ((types!=null) && (types.length > 0))
			options.setTypes(types);
		return options;
		}

	/**
	* A default suggested file name value. If null, no file name will
	* be suggested to the user. Set this to a file name with an extension
	* to make file type selection easier for the user.
	*
	*/
	@JsProperty(name="suggestedName")
	public final native String getSuggestedName();

	/**
	* A default suggested file name value. If null, no file name will
	* be suggested to the user. Set this to a file name with an extension
	* to make file type selection easier for the user.
	*
	*/
	@JsProperty(name="suggestedName")
	public final native void setSuggestedName(String suggestedName);

	}
