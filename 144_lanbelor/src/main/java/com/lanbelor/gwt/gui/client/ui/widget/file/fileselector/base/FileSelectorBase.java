/*
 * The base of a file-selector panel. It collects files from two sources and reports them as a
 * FilesSelectedEvent fired on the panel. One source is a DropZone, on this panel or on a given
 * widget, whose drop event is unpacked into the DataTransfer file list. The other is a hidden
 * multi-file input, opened by showFilePicker, whose change event supplies the picked files. Both
 * sources call handleFiles with filtering off, so the accept list narrows only what the browser's
 * picker offers. setAcceptedFileTypes keeps the input's accept attribute and the parsed filter
 * list in step.
 */
package com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.base;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DropEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.event.DropZoneDropEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.event.FilesSelectedEvent;
import com.lanbelor.gwt.gui.client.ui.widget.html.Input;
import com.lanbelor.gwt.javascript.client.api.DataTransfer;
import com.lanbelor.gwt.javascript.client.api.File;
import com.lanbelor.gwt.javascript.client.api.JavaScriptUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class FileSelectorBase extends FlowPanel implements HasEnabled, HasFileHandlers<File>
{
	/*------------------------------------------------------------------------------------------------------------------
	-        *** Properties ***
	------------------------------------------------------------------------------------------------------------------*/
	protected String acceptedFileTypes;
	
	protected Input hiddenInput;
	protected DropZone dropZone;
	
	/**
	 * Null whenever no accepted types are set; the code below checks for null rather than
	 * expecting an empty list.
	 */
	protected List<UtilFileSelector.FileType> acceptedFileTypesForFilter;
	
	/**
	 * Only the drop zone acts on this flag; showFilePicker and the hidden input do not check it.
	 */
	protected boolean enabled = true;
	
	
	/*------------------------------------------------------------------------------------------------------------------
	- 		*** Constructors ***
	------------------------------------------------------------------------------------------------------------------*/
	public FileSelectorBase()
	{
		this(null);
	}
	
	/**
	 * @param asDropZone    Optional: If <code>null</code>, this is the drop zone;
	 *                      otherwise the given widget becomes the drop zone.
	 */
	public FileSelectorBase(final Widget asDropZone)
	{
        // With null the panel itself receives drops; otherwise drops on asDropZone are reported by
        // this panel, while the panel itself accepts no drops.
        if(asDropZone == null)
        {
    	    this.dropZone = new DropZone(this);
        }
        else
        {
        	this.dropZone = new DropZone(asDropZone);
        }
	    
	    this.dropZone.addDropZoneDropHandler(new DropZoneDropEvent.DropZoneDropHandler<DropEvent>()
	    {
			@Override
			public void onDrop(final DropZoneDropEvent<DropEvent> event)
			{
				// Unpacks the native DropEvent carried by the zone event and passes it on to the
				// drop handling below.
				FileSelectorBase.this.handleDrop(event.getTarget());
			}
		});
		
		this.hiddenInput = new Input();
		// The input is never shown; the only way into the picker is showFilePicker clicking it.
		this.hiddenInput.getElement().getStyle().setDisplay(Style.Display.NONE);
		this.hiddenInput.setType(Input.InputType.FILE);
		// Multiple selection is on by default; setMultiple can switch it off later.
		this.hiddenInput.setMultiple(true);
		this.hiddenInput.addDomHandler(new ChangeHandler()
		{
			@Override
			public void onChange(final ChangeEvent event)
			{
				GWT.log("Input-change");
				
				final File[] files = FileSelectorBase.this.hiddenInput.getFiles();
				
				// A change with an empty file list, such as a picker cancelled after an earlier
				// reset, is ignored.
				if(files != null && files.length > 0)
				{
					FileSelectorBase.this.handleFiles(Arrays.asList(files));

					// The reset comes after handleFiles has received the files. Clearing the input
					// lets the same file be picked again and still raise a change event.
					FileSelectorBase.this.hiddenInput.reset();
				}
			}
		}, ChangeEvent.getType());
		this.hiddenInput.addDomHandler(new ClickHandler()
		{
			@Override
			public void onClick(final ClickEvent event)
			{
				// Keeps the synthetic click made by showFilePicker from bubbling to this panel or
				// its ancestors, where it could trigger their click handlers.
				event.stopPropagation();
			}
		}, ClickEvent.getType());
		this.add(this.hiddenInput);
	}

	
	/*------------------------------------------------------------------------------------------------------------------
	-        *** Methods ***
	------------------------------------------------------------------------------------------------------------------*/
	protected void handleDrop(final DropEvent event)
	{
		if(event != null)
		{
			// The dataTransfer property is read straight from the native event object; a missing
			// property or an empty file list leads to no event.
			final DataTransfer dataTranster = (DataTransfer)JavaScriptUtil.get(event.getNativeEvent(), "dataTransfer");
			
			if(dataTranster != null)
			{
				final File[] files = dataTranster.getFiles();
				
				if(files != null && files.length > 0)
				{
					this.handleFiles(Arrays.asList(files));
				}
			}
		}
	}
	
	protected void handleFiles(final List<File> files)
	{
		// Both built-in sources call this overload, so the accept filter is not applied to dropped
		// or picked files unless a subclass calls the two-argument form.
		this.handleFiles(files, false);
	}
	
	protected void handleFiles(final List<File> files, final boolean applyFilter)
	{
		if(files != null && !files.isEmpty())
		{
			// Filtering needs both the flag and a non-empty filter list. With applyFilter true and
			// no accepted types set, every file is passed on unchanged.
			if(applyFilter && this.acceptedFileTypesForFilter != null && !this.acceptedFileTypesForFilter.isEmpty())
			{
				final List<File> filteredFiles = this.filterFiles(files);
				
				// If no file passes the filter, no event is fired at all; listeners never receive
				// an empty list.
				if(filteredFiles != null && !filteredFiles.isEmpty())
				{
					this.informAboutSelection(filteredFiles);
				}
			}
			else
			{
				this.informAboutSelection(files);
			}
		}
	}
	
	protected List<File> filterFiles(final List<File> files)
	{
		// Returns a new list and keeps the input order; an empty result means no file matched.
		final ArrayList<File> filteredFiles = new ArrayList<File>(0);
		
		for(final File currentFile : files)
		{
			if(UtilFileSelector.isAcceptedFileTypeSimple(currentFile, this.acceptedFileTypesForFilter))
			{
				filteredFiles.add(currentFile);
			}
		}
		
		return filteredFiles;
	}

	protected void informAboutSelection(final List<File> files)
	{
		FilesSelectedEvent.fire(this, files);
	}
	
	public void showFilePicker()
	{
		// Opening the picker needs a click on the file input; in browsers this usually only works
		// while a user gesture such as a button click is being handled.
		JavaScriptUtil.clickElement(this.hiddenInput.getElement());
	}

	
	/*------------------------------------------------------------------------------------------------------------------
	-        *** Getters & Setters ***
	------------------------------------------------------------------------------------------------------------------*/
	public String getAcceptedFileTypes()
	{
		return this.acceptedFileTypes;
	}

	/**
	 * <p>Provides the <code>accept</code> property to the {@link #hiddenInput} and
	 * modifies {@link #acceptedFileTypesForFilter}, but does nothing else.</p>
	 * 
	 * @param acceptedFileTypes  A value such as <code>.pdf,image/*,video/*</code>
	 */
	public void setAcceptedFileTypes(final String acceptedFileTypes)
	{
		this.acceptedFileTypes = acceptedFileTypes;
		// The accept attribute only restricts what the system picker offers; drops are not checked
		// against it.
		this.hiddenInput.setAccept(acceptedFileTypes);
		
		// Null, empty or whitespace-only input clears the filter list, e.g. "  " leaves
		// acceptedFileTypesForFilter null.
		if(acceptedFileTypes == null || acceptedFileTypes.trim().isEmpty())
		{
			this.acceptedFileTypesForFilter = null;
		}
		else
		{
			this.acceptedFileTypesForFilter = UtilFileSelector.getAcceptedFileTypes(acceptedFileTypes);
		}
	}

	public boolean isAcceptedFileType(final File file)
	{
		// Uses the parsed filter list, which may be null when no types are set; the result then
		// depends on UtilFileSelector.
		return UtilFileSelector.isAcceptedFileTypeSimple(file, this.getAcceptedFileTypesForFilter());
	}
	
	/**
	 * Determines whether single or multiple files may be selected.
	 * 
	 * @param multiple
	 *        If <code>true</code>, then multiple files may be selected in the system's file picker.
	 */
	public void setMultiple(boolean multiple)
	{
		this.hiddenInput.setMultiple(multiple);
	}

	public boolean isMultiple()
	{
		return this.hiddenInput.isMultiple();
	}

	public List<UtilFileSelector.FileType> getAcceptedFileTypesForFilter()
	{
		return this.acceptedFileTypesForFilter;
	}
	
	@Override
	public void setEnabled(final boolean enabled)
	{
		this.enabled = enabled;
		// The drop zone has its own flag, so it is kept in step here; changing only this field
		// would not stop drops.
		this.dropZone.setEnabled(enabled);
	}
	
	public boolean isEnabled()
	{
		return this.enabled;
	}
	
	
	/*------------------------------------------------------------------------------------------------------------------
	-        *** Events ***
	------------------------------------------------------------------------------------------------------------------*/
	@Override
	public HandlerRegistration addFilesSelectedHandler(final FilesSelectedEvent.FilesSelectedHandler<File> handler)
	{
		// The caller's handler is wrapped in a delegate registered on this panel, which is where
		// informAboutSelection fires the event.
		return this.addHandler(new FilesSelectedEvent.FilesSelectedHandler<File>()
		{
			@Override
			public void onFilesSelected(final FilesSelectedEvent<File> event)
			{
				handler.onFilesSelected(event);
			}
		}, FilesSelectedEvent.getType());
	}
}
