package com.lanbelor.gwt.javascript.client.api;

import java.util.Arrays;
import java.util.List;

import jsinterop.annotations.JsOverlay;
import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * Abstract base shared by the open and save picker options; both subclasses map onto a plain
 * JavaScript Object.
 */
@JsType(isNative=true,name="Object",namespace=JsPackage.GLOBAL)
public abstract class FileSystemFilePickerOptions {
	
	/**
	 * These fields share storage with the property accessors below, so setting one is visible
	 * through the other.
	 */
	public FileSystemFileType[] types;
	public boolean excludeAcceptAllOption;
	public String id;
	public Object startIn;

	/**
	* An array of FilePickerAcceptType objects, each providing a combination
	* of a MIME type, and a list of file extensions representing a specific
	* file type, but the full list of types can also be passed.
	* 
	* By default, a file type picker is displayed to the user, allowing them
	* to choose the type of file they want to select. This array is used to
	* customize the list of types shown in this picker, with an option to
	* change the accepted types. The excludeAcceptAllOption option can be
	* set to true to hide the option to choose any file type.
	*
	*/
	@JsProperty(name="types")
	public final native FileSystemFileType[] getTypes();

	/**
	* An array of FilePickerAcceptType objects, each providing a combination
	* of a MIME type, and a list of file extensions representing a specific
	* file type, but the full list of types can also be passed.
	* 
	* By default, a file type picker is displayed to the user, allowing them
	* to choose the type of file they want to select. This array is used to
	* customize the list of types shown in this picker, with an option to
	* change the accepted types. The excludeAcceptAllOption option can be
	* set to true to hide the option to choose any file type.
	*
	*/
	@JsProperty(name="types")
	public final native void setTypes(FileSystemFileType[] types);

	/**
	 * An array of FileSystemFileType objects, each providing a combination
	 * of a MIME type, and a list of file extensions representing a specific
	 * file type, but the full list of types can also be passed.
	 * 
	 * By default, a file type picker is displayed to the user, allowing them
	 * to choose the type of file they want to select. This array is used to
	 * customize the list of types shown in this picker, with an option to
	 * change the accepted types. The excludeAcceptAllOption option can be
	 * set to true to hide the option to choose any file type.
	 * 
	 */
	@JsOverlay
	public final void setTypes(List<FileSystemFileType> fileTypes)
		{
		// Throws NullPointerException on a null list; an empty list stores an empty array, which
		// the subclass factories never do because they skip empty arrays.
		this.types = fileTypes.toArray(new FileSystemFileType[0]);
		}

	/**
	 * An array of FileSystemFileTypes objects, each providing a combination
	 * of a MIME type, and a list of file extensions representing a specific
	 * file type, but the full list of types can also be passed.
	 * 
	 * By default, a file type picker is displayed to the user, allowing them
	 * to choose the type of file they want to select. This array is used to
	 * customize the list of types shown in this picker, with an option to
	 * change the accepted types. The excludeAcceptAllOption option can be
	 * set to true to hide the option to choose any file type.
	 * 
	 */
	@JsOverlay
	public final List<FileSystemFileType> getTypesAsList()
		{
		// Returns null, not an empty list, when no types were set. The returned list is
		// fixed-size, so add and remove throw; element writes go through to the backing array.
		if (types!=null)
			return Arrays.asList(types);
		else
			return null;
		}

	/**
	* An boolean parameter specifying whether the option to accept all file
	* types is included in the file picker. Defaults to false, indicating
	* the option is shown.
	*
	*/
	@JsProperty(name="excludeAcceptAllOption")
	public final native boolean isExcludeAcceptAllOption();

	/**
	* An boolean parameter specifying whether the option to accept all file
	* types is included in the file picker. Defaults to false, indicating
	* the option is shown.
	*
	*/
	@JsProperty(name="excludeAcceptAllOption")
	public final native void setExcludeAcceptAllOption(boolean excludeAcceptAllOption);

 	/**
	 * A string containing an identifier for a well known directory. The dialog will
	 * open in that directory. The following pre-defined IDs are available:
	 * 
	 * - desktop
	 * - documents
	 * - downloads
	 * - music
	 * - pictures
	 * - videos
	 * 
	 */
	@JsProperty(name="id")
	public final native String getId();

 	/**
	 * A string containing an identifier for a well known directory. The dialog will
	 * open in that directory. The following pre-defined IDs are available:
	 * 
	 * - desktop
	 * - documents
	 * - downloads
	 * - music
	 * - pictures
	 * - videos
	 * 
	 */
	@JsProperty(name="id")
	public final native void setId(String id);

	/**
	 * An object representing which file or directory shold be selected in
	 * the dialog when it opens.
	 * 
	 */
	@JsProperty(name="startIn")
	public final native void setStartIn(FileSystemHandle startIn);

	/**
	 * An object representing a {@link WellKnownDirectory} instance the dialog should open in.
	 * 
	 */
	@JsOverlay
	public final void setStartIn(final FileSystemAccess.WellKnownDirectory wellKnownDirectory)
		{
		// Null is ignored, so an earlier "startIn", such as a handle, is kept.
		if (wellKnownDirectory!=null)
			this.startIn = wellKnownDirectory.getValue();
		}

	}
