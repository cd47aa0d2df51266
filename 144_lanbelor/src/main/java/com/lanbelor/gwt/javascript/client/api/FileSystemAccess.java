package com.lanbelor.gwt.javascript.client.api;

import com.lanbelor.gwt.javascript.client.api.promise.Promise;

import jsinterop.annotations.JsOverlay;
import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsType;

/**
 * The File System Access API allows web apps to read or save changes directly 
 * to files and folders on the user's device.
 */
@JsType(isNative = true, name = "window", namespace = JsPackage.GLOBAL)
public class FileSystemAccess {
	
	// window.showDirectoryPicker, null if not supported
	protected static Object showDirectoryPicker;
	
	// window.showOpenFilePicker, null if not supported
	protected static Object showOpenFilePicker;
	
	// window.showSaveFilePicker, null if not supported
	protected static Object showSaveFilePicker;
	
	/**
	 * The showOpenFilePicker() method of the Window interface shows a file picker 
	 * that allows a user to select a file or multiple files and returns a handle 
	 * for the file(s).
	 */
	public static native Promise<FileSystemFileHandle[]> showOpenFilePicker();
	
	/**
	 * The showOpenFilePicker() method of the Window interface shows a file picker 
	 * that allows a user to select a file or multiple files and returns a handle 
	 * for the file(s).
	 * 
	 * @param options
	 * @return
	 */
	public static native Promise<FileSystemFileHandle[]> showOpenFilePicker(FileSystemOpenFilePickerOptions options);	
	
	/**
	 * The showSaveFilePicker() method of the Window interface shows a file picker 
	 * that allows a user to save a file either by selecting an existing file or 
	 * entering a name for a new file.
	 * 
	 * @return
	 */
	public static native Promise<FileSystemFileHandle> showSaveFilePicker();
	
	/**
	 * The showSaveFilePicker() method of the Window interface shows a file picker 
	 * that allows a user to save a file either by selecting an existing file or 
	 * entering a name for a new file.
	 * 
	 * @param options
	 * @return
	 */
	public static native Promise<FileSystemFileHandle> showSaveFilePicker(FileSystemSaveFilePickerOptions options);
	
	/**
	 * The showDirectoryPicker() method of the Window interface displays a directory 
	 * picker which allows the user to select a directory.
	 * 
	 * @return
	 */
    public static native Promise<FileSystemDirectoryHandle> showDirectoryPicker();
	
	/**
	 * The showDirectoryPicker() method of the Window interface displays a directory 
	 * picker which allows the user to select a directory.
	 * 
	 * @return
	 */
    public static native Promise<FileSystemDirectoryHandle> showDirectoryPicker(FileSystemDirectoryPickerOptions options);
	
	/**
	 * The static fields map to the window members of the same name, so a null value means the
	 * browser does not offer the picker. Check this before calling the matching native method.
	 */
	@JsOverlay
	public static final boolean isDirectoryPickerAvailable() {
		return (showDirectoryPicker != null);
	}
	
	@JsOverlay
	public static final boolean isOpenFilePickerAvailable() {
		return (showOpenFilePicker != null);
	}
	
	@JsOverlay
	public static final boolean isSaveFilePickerAvailable() {
		return (showSaveFilePicker != null);
	}
	
	/**
	 * Known start directories for the pickers. getValue returns the string expected by the
	 * browser.
	 */
	public enum WellKnownDirectory {
		
		DESKTOP("desktop"),
		
		DOCUMENTS("documents"),
		
		DOWNLOADS("downloads"),
		
		MUSIC("music"),
		
		PICTURES("pictures"),
		
		VIDEOS("videos");
		
		private final String value;
	    
	    WellKnownDirectory(String value) {
	    	this.value = value;
	    }
	    
	    /**
	     * @return the value
	     */
	    public String getValue() {
	        return value;
	    }
		
	}

}
