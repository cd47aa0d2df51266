/*
 * A panel-based file selector that shows a text label above a single "Files" button. Pressing the
 * button calls showFilePicker, which clicks the hidden file input that the base constructor has
 * already added. Files chosen there, or dropped on the drop zone, go through the base class's
 * handling and come out as a FilesSelectedEvent. Children end up in this order: the hidden input,
 * then the label panel, then the button panel.
 */
package com.lanbelor.gwt.gui.client.ui.widget.file.fileselector;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.base.FileSelectorBase;

public class SimpleFileSelector extends FileSelectorBase
{
	/*------------------------------------------------------------------------------------------------------------------
	-        *** Properties ***
	------------------------------------------------------------------------------------------------------------------*/
	protected FlowPanel panelLabel = new FlowPanel();
	protected Label label;
	
	protected FlowPanel panelButtons;
	protected Button buttonFiles;
	
	
	/*------------------------------------------------------------------------------------------------------------------
	- 		*** Constructors ***
	------------------------------------------------------------------------------------------------------------------*/
	public SimpleFileSelector()
	{
		// Passing null makes the selector panel itself the drop zone.
		this(null);
	}
	
	public SimpleFileSelector(final Widget asDropZone)
	{
		// The super call must come first: it creates the drop zone and hidden input, which the
		// button handler below relies on.
		super(asDropZone);
		
		this.add(panelLabel);
		this.label = new Label();
		this.panelLabel.add(this.label);
		
		this.panelButtons = new FlowPanel();
		this.add(this.panelButtons);
		
		this.buttonFiles = new Button("Files");
		this.buttonFiles.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// The button only opens the picker; the files reach listeners later, through the
				// hidden input's change handler in the base class.
				SimpleFileSelector.this.showFilePicker();
			}
		});
		this.panelButtons.add(this.buttonFiles);
	}
	
	
	/*------------------------------------------------------------------------------------------------------------------
	-        *** Methods ***
	------------------------------------------------------------------------------------------------------------------*/
	public Label getLabel()
	{
		return this.label;
	}
	
	/**
	 * Writes straight to the label created in the constructor, so it can be called any time after
	 * construction; it has no effect on selection or filtering.
	 */
	public void setText(final String text)
	{
		this.label.setText(text);
	}
}
