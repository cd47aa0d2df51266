/*
 * Binds the global FileSystemWritableFileStream from FileSystemFileHandle.createWritable(); write
 * strings, then call close() once done.
 */
package com.lanbelor.gwt.javascript.client.api;

import com.lanbelor.gwt.javascript.client.api.promise.Promise;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsType;

@JsType(isNative=true,namespace=JsPackage.GLOBAL)
public class FileSystemWritableFileStream
	{
	
	public native Promise<Object> write(String data);

	public native Promise<Object> close();
	
	}
