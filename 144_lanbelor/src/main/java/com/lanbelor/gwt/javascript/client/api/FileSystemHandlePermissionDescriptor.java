package com.lanbelor.gwt.javascript.client.api;

import jsinterop.annotations.JsOverlay;
import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * Plain object passed to queryPermission and requestPermission; only "mode" is set.
 */
@JsType(isNative=true,name="Object",namespace=JsPackage.GLOBAL)
public class FileSystemHandlePermissionDescriptor {
	
	public String mode;

	/**
	 * 
	 * Creates a new {@code FileSystemHandlePermissionDescriptor}
	 * 
	 * @param mode	Set to "read" if the access is read-only or to "readwrite" if
	 * 				write access is required.
	 */
	@JsOverlay
	public final static FileSystemHandlePermissionDescriptor create(final String mode)
		{
		final FileSystemHandlePermissionDescriptor descriptor = new FileSystemHandlePermissionDescriptor();
		
		descriptor.setMode(mode);
		return descriptor;
		}

	/**
	 * 
	 * Creates a new {@code FileSystemHandlePermissionDescriptor}
	 * 
	 * @param mode	"read" if the access is read-only or to "readwrite" if
	 * 				write access is required.
	 */
	@JsOverlay
	public final static FileSystemHandlePermissionDescriptor create(final FileSystemPermissionMode mode)
		{
		final FileSystemHandlePermissionDescriptor descriptor = new FileSystemHandlePermissionDescriptor();
		
		descriptor.setMode(mode);
		return descriptor;
		}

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
		// READ becomes "read" and READWRITE becomes "readwrite" through the lowercased enum name.
		if (mode!=null)
			setMode(mode.name().toLowerCase());
		}
	
	}
