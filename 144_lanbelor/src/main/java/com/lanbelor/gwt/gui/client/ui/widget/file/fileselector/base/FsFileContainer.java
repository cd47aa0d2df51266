/*
 * A mutable holder that pairs a file-system file handle with a File object. It does no checking:
 * either value may be null, and the two are not kept in step. When one is replaced, updating the
 * other is up to the caller.
 */
package com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.base;

import com.lanbelor.gwt.javascript.client.api.File;
import com.lanbelor.gwt.javascript.client.api.FileSystemFileHandle;

/**
 * The accessors are final, so subclasses can add state but cannot change how the pair is read or
 * replaced.
 */
public class FsFileContainer
{
	/*------------------------------------------------------------------------------------------------------------------
	-        *** Properties ***
	------------------------------------------------------------------------------------------------------------------*/
	protected FileSystemFileHandle fileHandle;
	protected File file;
	
	
	/*------------------------------------------------------------------------------------------------------------------
	- 		*** Constructors ***
	------------------------------------------------------------------------------------------------------------------*/
	public FsFileContainer(final FileSystemFileHandle fileHandle, final File file)
	{
		// Both references are stored as given, with no null check and no copy.
		this.fileHandle = fileHandle;
		this.file = file;
	}
	
	
	/*------------------------------------------------------------------------------------------------------------------
	-        *** Getters & Setters ***
	------------------------------------------------------------------------------------------------------------------*/
	public final FileSystemFileHandle getFileHandle()
	{
		return this.fileHandle;
	}

	/**
	 * Replacing the handle leaves the stored File unchanged, even if it came from the old handle.
	 */
	public final void setFileHandle(final FileSystemFileHandle fileHandle)
	{
		this.fileHandle = fileHandle;
	}

	public final File getFile()
	{
		return this.file;
	}

	public final void setFile(final File file)
	{
		this.file = file;
	}
}
