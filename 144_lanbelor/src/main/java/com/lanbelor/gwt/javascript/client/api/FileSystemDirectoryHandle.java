package com.lanbelor.gwt.javascript.client.api;

import com.lanbelor.gwt.javascript.client.api.promise.Promise;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsType;

/**
 * The FileSystemDirectoryHandle interface of the File System Access API represents 
 * a directory in a file system.
 */
@JsType(isNative = true, namespace = JsPackage.GLOBAL)
public class FileSystemDirectoryHandle extends FileSystemHandle {
	
	/**
	 * The getDirectoryHandle() method of the FileSystemDirectoryHandle interface returns a FileSystemDirectoryHandle 
	 * for a subdirectory with the specified name within the directory handle on which the method is being called.
	 * 
	 * @param name
	 * @return
	 */
	public native Promise<FileSystemDirectoryHandle> getDirectoryHandle(String name);
	
	/**
	 * The getDirectoryHandle() method of the FileSystemDirectoryHandle interface returns a FileSystemDirectoryHandle 
	 * for a subdirectory with the specified name within the directory handle on which the method is being called.
	 * 
	 * @param name
	 * @param options
	 * @return
	 */
	public native Promise<FileSystemDirectoryHandle> getDirectoryHandle(String name, Object options);
	
	/**
	 * The getFileHandle() method of the FileSystemDirectoryHandle interface returns a FileSystemFileHandle 
	 * for a file with the specified name, within the directory the method is called. 
	 * If a file with the specified name is not found and the create flag is set to true, 
	 * an empty file with that name will be created.
	 * 
	 * @param name
	 * @return
	 */
	public native Promise<FileSystemFileHandle> getFileHandle(String name);
	
	/**
	 * The getFileHandle() method of the FileSystemDirectoryHandle interface returns a FileSystemFileHandle 
	 * for a file with the specified name, within the directory the method is called. 
	 * If a file with the specified name is not found and the create flag is set to true, 
	 * an empty file with that name will be created.
	 * 
	 * @param name
	 * @param options
	 * @return
	 */
	public native Promise<FileSystemFileHandle> getFileHandle(String name, Object options);
	
	/**
	 * The removeEntry() method of the FileSystemDirectoryHandle interface attempts to parse 
	 * the specified entry as a FileSystemFileHandle and remove it if it represents a file, 
	 * or as a FileSystemDirectoryHandle and remove it and its contents if it represents a directory. 
	 * Returns a promise which resolves successfully (with no value) if the entry is removed, 
	 * or fails if the entry cannot be removed, was not found, or the calling directory handle is 
	 * for an ancestor of the entry you're trying to remove.
	 * You can use this method both to remove files you no longer need contents of, and to remove 
	 * files and directories entirely.
	 */
	public native Promise<Object> removeEntry(String name);
	
	/**
	 * The removeEntry() method of the FileSystemDirectoryHandle interface attempts to parse 
	 * the specified entry as a FileSystemFileHandle and remove it if it represents a file, 
	 * or as a FileSystemDirectoryHandle and remove it and its contents if it represents a directory. 
	 * Returns a promise which resolves successfully (with no value) if the entry is removed, 
	 * or fails if the entry cannot be removed, was not found, or the calling directory handle is 
	 * for an ancestor of the entry you're trying to remove.
	 * You can use this method both to remove files you no longer need contents of, and to remove 
	 * files and directories entirely.
	 */
	public native Promise<Object> removeEntry(String name, Object options);
	
	/**
	 * The values() method of the FileSystemDirectoryHandle interface asynchronously 
	 * returns an iterator of directory contents, where the values are 
	 * FileSystemHandles.
	 * 
	 * @return
	 */
	public native AsyncIterator<FileSystemHandle> values();

}
