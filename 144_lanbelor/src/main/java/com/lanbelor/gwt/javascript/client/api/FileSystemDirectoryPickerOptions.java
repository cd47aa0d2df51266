package com.lanbelor.gwt.javascript.client.api;

import jsinterop.annotations.JsOverlay;
import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * Native JsInterop view of a plain JavaScript object literal, so "new" yields an empty "{}" and
 * only properties that are set reach the directory picker.
 */
@JsType(isNative=true,name="Object",namespace=JsPackage.GLOBAL)
public class FileSystemDirectoryPickerOptions {
	
	/**
	 * Java field and the "id" property accessors map to the same JavaScript slot, so either route
	 * changes the same value.
	 */
	public String id;
	public String mode;
	public Object startIn;

	/**
	 * A null, empty or whitespace-only id is left unset, so the property is absent rather than
	 * blank.
	 */
	@JsOverlay
	public final static FileSystemDirectoryPickerOptions create(final String id)
		{
		final FileSystemDirectoryPickerOptions options = new FileSystemDirectoryPickerOptions();

		// The trim test rejects "  " as well as "", but a non-blank id is stored untrimmed.
		if ((id!=null) && (!id.trim().isEmpty()))
			options.setId(id);
		return options;
		}

	/**
	 * A null mode leaves "mode" unset rather than writing null.
	 */
	@JsOverlay
	public final static FileSystemDirectoryPickerOptions create(final FileSystemPermissionMode mode)
		{
		final FileSystemDirectoryPickerOptions options = new FileSystemDirectoryPickerOptions();

		if (mode!=null)
			options.setMode(mode);
		return options;
		}

	/**
	 * A null start directory leaves "startIn" unset.
	 */
	@JsOverlay
	public final static FileSystemDirectoryPickerOptions create(final FileSystemAccess.WellKnownDirectory startIn)
		{
		final FileSystemDirectoryPickerOptions options = new FileSystemDirectoryPickerOptions();

		if (startIn!=null)
			options.setStartInWellKnownDirectory(startIn);
		return options;
		}

	/**
	 * Each argument is checked on its own; passing all nulls yields an empty options object.
	 */
	@JsOverlay
	public final static FileSystemDirectoryPickerOptions create
		(
		final String id,
		final FileSystemPermissionMode mode,
		final FileSystemAccess.WellKnownDirectory startIn
		)
		{
		final FileSystemDirectoryPickerOptions options = new FileSystemDirectoryPickerOptions();

		if ((id!=null) && (!id.trim().isEmpty()))
			options.setId(id);
		if (mode!=null)
			options.setMode(mode);
		if (startIn!=null)
			options.setStartInWellKnownDirectory(startIn);
		return options;
		}

	/**
	 * Same as the well-known directory variant, except "startIn" receives the handle object itself
	 * rather than a string value.
	 */
	@JsOverlay
	public final static FileSystemDirectoryPickerOptions create
		(
		final String id,
		final FileSystemPermissionMode mode,
		final FileSystemDirectoryHandle startIn
		)
		{
		final FileSystemDirectoryPickerOptions options = new FileSystemDirectoryPickerOptions();

		if ((id!=null) && (!id.trim().isEmpty()))
			options.setId(id);
		if (mode!=null)
			options.setMode(mode);
		if (startIn!=null)
			options.setStartInFileSystemHandle(startIn);
		return options;
		}

	/**
	* A string containing an identifier for a well-known directory to open
	* the dialog in:
	* 
	*  - desktop
	*  - documents
	*  - downloads
	*  - music
	*  - pictures
	*  - videos
	*
	*/
	@JsProperty(name="id")
	public final native String getId();

	/**
	* A string containing an identifier for a well-known directory to open
	* the dialog in:
	* 
	*  - desktop
	*  - documents
	*  - downloads
	*  - music
	*  - pictures
	*  - videos
	*
	*/
	@JsProperty(name="id")
	public final native void setId(String id);

	/**
	 * Can be set to 'read' if the application only needs read-only access to the directory or to
	 * 'readwrite' if write access is required.
	 * 
	 */
	@JsProperty(name="mode")
	public final native String getMode();

	/**
	 * Can be set to 'read' if the application only needs read-only access to the directory or to
	 * 'readwrite' if write access is required.
	 * 
	 */
	@JsProperty(name="mode")
	public final native void setMode(String mode);

	/**
	 * Can be set to 'read' if the application only needs read-only access to the directory or to
	 * 'readwrite' if write access is required.
	 * 
	 */
	@JsOverlay
	public final void setMode(final FileSystemPermissionMode mode)
		{
		// The enum name is lowercased, so READ becomes "read" and READWRITE becomes "readwrite";
		// renaming a constant changes the string sent.
		if (mode!=null)
			setMode(mode.name().toLowerCase());
		}

	/**
	 * An object representing a {@link FileSystemHandle} instance the dialog should open in.
	 * 
	 */
	@JsProperty(name="startIn")
	public final native void setStartInFileSystemHandle(FileSystemHandle startIn);

	/**
	 * An object representing a {@link WellKnownDirectory} instance the dialog should open in.
	 * 
	 */
	@JsOverlay
	public final void setStartInWellKnownDirectory(final FileSystemAccess.WellKnownDirectory wellKnownDirectory)
		{
		// Stores the directory's string value, not the enum, so the JavaScript side sees a plain
		// value.
		if (wellKnownDirectory!=null)
			this.startIn = wellKnownDirectory.getValue();
		}

	}
