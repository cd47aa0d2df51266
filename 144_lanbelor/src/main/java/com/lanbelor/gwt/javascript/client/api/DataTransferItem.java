package com.lanbelor.gwt.javascript.client.api;

import com.lanbelor.gwt.javascript.client.api.promise.Promise;

import jsinterop.annotations.JsFunction;
import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * The DataTransferItem represents one drag data item. During a drag operation, 
 * each drag event has a DataTransfer object which contains a DataTransferItemList 
 * object made up of one or more DataTransferItem objects.
 * The drag data item can be of any number of different kinds and types.
 * The most common use for a DataTransferItem is with an Entry from 
 * the File and Directory Entries API:<br/>
 * const item = e.dataTransfer.items[0];<br/>
 * const entry = item.webkitGetAsEntry();<br/>
 * This can be used to recursively grab the contents of a directory dragged to the 
 * document or other drop target in Chrome.
 */
@JsType(isNative = true, namespace = JsPackage.GLOBAL)
public class DataTransferItem {
	
	/**
	 * Callback
	 */
	@JsFunction
    public interface Callback {
		
        /**
         * JS function type; the browser calls it with the string data of the item.
         */
        public void callback(String data); //The drag data item's string data
        
    }
	
	/**
	 * The kind read-only property of the DataTransferItem interface is a string that 
	 * identifies what kind of data this object represents.
	 * A list of the possible values for this property can be found on the 
	 * DataTransfer.items page.
	 * 
	 * @see DataTransferItem.getKind()
	 */
	public String kind;
	
	/**
	 * The type read-only property of the DataTransferItem interface represents 
	 * the type of the drag data item.
	 * When getData() is called on a drop event, the returned data type matches this 
	 * property. If no type value is listed, the DataTransferItem is a plain file 
	 * without type and when data is requested on a drop event, an empty string 
	 * will be returned.
	 * 
	 * @see DataTransferItem.getType()
	 */
	public String type;
	
	/**
	 * The getAsFile() method of the DataTransferItem interface returns the File object 
	 * associated with this object, or null if there is no such associated object.
	 * One common use is to get the dropped file for asynchronous reading, such 
	 * as for canvas, etc.
	 */
	public native File getAsFile();
	
	/**
	 * The getAsFileSystemHandle() method of the DataTransferItem interface returns a Promise that resolves to a FileSystemFileHandle,
	 * which is a reference to a file, given out of a drag operation.
	 * This handle can be used with the File System Access API to access the file's contents later, even in a future session.
	 * Typically, you want to use this instead of getAsFile() since the latter isn't available if this item is being accessed
	 * from a different origin, labeled as a "foreign file handle" in the security prompt. 
	 */
	public native Promise<FileSystemHandle> getAsFileSystemHandle();
	
	/**
	 * The getAsString() method of the DataTransferItem interface invokes the given 
	 * callback with the drag data item's string data.
	 */
	public native void getAsString(Callback callback);	
	
	/**
	 * Getter - The kind read-only property of the DataTransferItem interface is a string that 
	 * identifies what kind of data this object represents.
	 * A list of the possible values for this property can be found on the 
	 * DataTransfer.items page.
	 * 
	 * @see DataTransferItem.kind
	 */
	@JsProperty(name = "kind")
	public final native String getKind();
	
	/**
	 * Getter - The type read-only property of the DataTransferItem interface represents 
	 * the type of the drag data item.
	 * When getData() is called on a drop event, the returned data type matches this 
	 * property. If no type value is listed, the DataTransferItem is a plain file 
	 * without type and when data is requested on a drop event, an empty string 
	 * will be returned.
	 * 
	 * @see DataTransferItem.type
	 */
	@JsProperty(name = "type")
	public final native String getType();
	
}
