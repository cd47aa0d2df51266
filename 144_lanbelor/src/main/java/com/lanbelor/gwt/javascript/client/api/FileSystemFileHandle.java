/*
 * Binds the browser's global FileSystemFileHandle; both methods run asynchronously and return
 * promises.
 */
package com.lanbelor.gwt.javascript.client.api;

import com.lanbelor.gwt.javascript.client.api.promise.Promise;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsType;

@JsType(isNative=true,namespace=JsPackage.GLOBAL)
public class FileSystemFileHandle extends FileSystemHandle
	{
	
	public native Promise<File> getFile();

	/**
	 * Resolves to a stream whose write() and close() are bound below.
	 */
	public native Promise<FileSystemWritableFileStream> createWritable();
	
	}
