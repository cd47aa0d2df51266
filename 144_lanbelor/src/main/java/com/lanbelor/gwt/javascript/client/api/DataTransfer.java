package com.lanbelor.gwt.javascript.client.api;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * The dataTransfer property of the DragEvent interface represents the drag operation's 
 * data and includes both the data and its type.
 * The DragEvent.dataTransfer property should always be non-null for the various drag*
 * events - if you find yourself with a null value, that basically means that the drag 
 * data is not available to scripts outside of the window being dragged.
 * The DragEvent.dataTransfer object is an instance of DataTransfer.
 */
@JsType(isNative = true, namespace = JsPackage.GLOBAL)
public class DataTransfer {
	
	/**
	 * The dropEffect property of the DataTransfer interface is 
	 * used during a drag and drop operation to get or set the type
	 * of user feedback for the target of this operation.<br/>
	 * Possible values:<br/>
	 * none<br/>
	 * copy<br/>
	 * move<br/>
	 * link<br/>
	 * 
	 * @see DataTransfer.getDropEffect()
	 * @see DataTransfer.setDropEffect(String)
	 */
	public String dropEffect;
	
	/**
	 * The DataTransfer property of the DragEvent interface is a read-only list of 
	 * the local files available on the user's system, i.e. a FileList. 
	 * If no files are being dragged, the list is empty. The number of entries is the 
	 * same as the value of DataTransfer.items with kind set as File.
	 * 
	 * @see DataTransfer.getFiles()
	 */
	public File[] files;
	
	/**
	 * The items property of the DataTransfer interface is a read-only DataTransferItemList; 
	 * that contains a list of all of the drag data items. Each object in the list 
	 * is a DataTransferItem. If no drag data is available, the list is empty.
	 * 
	 * @see DataTransfer.getItems()
	 */
	public DataTransferItem[] items;
	
	/**
	 * The types property of the DataTransfer interface is a read-only array containing formats 
	 * included in the drag operation's data, if any.
	 * 
	 * @see DataTransfer.getTypes()
	 */
	public String[] types;
	
	/**
	 * Getter - The dropEffect property of the DataTransfer interface is 
	 * used during a drag and drop operation to get or set the type
	 * of user feedback for the target of this operation.<br/>
	 * Possible values:<br/>
	 * none<br/>
	 * copy<br/>
	 * move<br/>
	 * link<br/>
	 * 
	 * @see DataTransfer.dropEffect
	 */
	@JsProperty(name = "dropEffect")
	public final native String getDropEffect();
	
	/**
	 * Setter - The dropEffect property of the DataTransfer interface is 
	 * used during a drag and drop operation to get or set the type
	 * of user feedback for the target of this operation.<br/>
	 * Possible values:<br/>
	 * none<br/>
	 * copy<br/>
	 * move<br/>
	 * link<br/>
	 * 
	 * @see DataTransfer.dropEffect
	 */
	@JsProperty(name = "dropEffect")
	public final native void setDropEffect(String dropEffect);
	
	/**
	 * The DataTransfer property of the DragEvent interface is a read-only list of 
	 * the local files available on the user's system, i.e. a FileList. 
	 * If no files are being dragged, the list is empty. The number of entries is the 
	 * same as the value of DataTransfer.items with kind set as File.
	 * 
	 * @see DataTransfer.files
	 */
	@JsProperty(name = "files")
	public final native File[] getFiles();
	
	/**
	 * The items property of the DataTransfer interface is a read-only DataTransferItemList; 
	 * that contains a list of all of the drag data items. Each object in the list 
	 * is a DataTransferItem. If no drag data is available, the list is empty.
	 * 
	 * @see DataTransfer.items
	 */
	@JsProperty(name = "items")
	public final native DataTransferItem[] getItems();
	
	/**
	 * The types property of the DataTransfer interface is a read-only array containing formats 
	 * included in the drag operation's data, if any.
	 * 
	 * @see DataTransfer.types
	 */
	@JsProperty(name = "types")
	public final native String[] getTypes();
	
}
