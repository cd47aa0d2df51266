package com.lanbelor.gwt.javascript.client.api;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * The File interface provides information about files and allows JavaScript in a web page to access their content.
 * File objects are generally retrieved from a FileList object returned as a result of a user selecting files using 
 * the <input> element, from a drag and drop operation's DataTransfer object, or from the mozGetAsFile() API on an 
 * HTMLCanvasElement.
 */
@JsType(isNative = true, namespace = JsPackage.GLOBAL)
public class File extends Blob {
	
	/**
	 * The lastModified read-only property of the File interface provides the last modified date 
	 * of the file as the number of milliseconds since the Unix epoch (January 1, 1970 at midnight). 
	 * Files without a known last modified date return the current date.
	 * 
	 * @see File.getLastModified()
	 */
	public double lastModified;
	
	/**
	 * The name read-only property of the File interface returns the name of the file represented by 
	 * a File object.
	 * 
	 * @see File.getName()
	 */
	public String name;
	
	/**
	 * The File interface's webkitRelativePath property contains a string which specifies the file's path relative to the 
	 * directory selected by the user in an <input> element with its webkitdirectory attribute specified.
	 * 
	 * @see File.getWebkitRelativePath()
	 */
	public String webkitRelativePath;
	
	/**
	 * Creates a new File object of the given name containing the given data.
	 */
	public File(Object firstPart, String name) {
		super(firstPart);
	}	
	  
	/**
	 * Returns the last modified date of the file as the number of milliseconds since the UNIX epoch (January 1, 1970 at 
	 * midnight). Files without a known last modified date return the current date.
	 * 
	 * @see File.lastModified
	 */	  
	@JsProperty(name = "lastModified")
	public final native double getLastModified();
	
	/**
	 * Returns the name of the file referenced by the File object.
	 * 
	 * @see File.name
	 */
	@JsProperty(name = "name")
	public final native String getName();	
	
	/**
	 * Returns a USVString containing the relative path of the file within the directory selected by the user in the 
	 * <input type= attribute of HTML DOM element.
	 * 
	 * @see File.webkitRelativePath
	 */
	@JsProperty(name = "webkitRelativePath")
	public final native String getWebkitRelativePath();	

}
