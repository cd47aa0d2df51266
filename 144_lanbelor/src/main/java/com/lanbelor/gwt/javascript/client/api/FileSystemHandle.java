package com.lanbelor.gwt.javascript.client.api;

import com.lanbelor.gwt.javascript.client.api.promise.Promise;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * Base native type for file and directory handles; "kind" and "name" are read from the JavaScript
 * object.
 */
@JsType(isNative=true,namespace=JsPackage.GLOBAL)
public class FileSystemHandle
	{

	public String kind;
	public String name;

	public native Promise<Boolean> isSameEntry(FileSystemHandle handle);

	public native Promise<String> queryPermission(FileSystemHandlePermissionDescriptor descriptor);

	/**
	 * Attempts to remove this entry (Directory or file), recursively if it is a directory,
	 * and possible it can leader to data loss 
	 * 
	 */
	public native Promise<Object> remove();

	public native Promise<String> requestPermission(FileSystemHandlePermissionDescriptor descriptor);
	
	@JsProperty(name="kind")
	public final native String getKind();
	
	@JsProperty(name="name")
	public final native String getName();
	
	}
