/*
 * A file selector built on FsFileSelectorBase that shows a text label and two buttons, "Files" and
 * "Folder". The constructor creates the buttons and passes each one to an init method inherited
 * from the base class, which wires up what the button does. It then places them in a button panel
 * under the label. The drop-zone choice is passed straight to the base constructor, where null
 * means the selector itself.
 */
package com.lanbelor.gwt.gui.client.ui.widget.file.fileselector;

import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.base.FsFileSelectorBase;

public class SimpleFsFileSelector extends FsFileSelectorBase
{
	/*------------------------------------------------------------------------------------------------------------------
	-        *** Properties ***
	------------------------------------------------------------------------------------------------------------------*/
	protected FlowPanel panelLabel = new FlowPanel();
	protected Label label;
	
	protected FlowPanel panelButtons;
	protected Button buttonShowFilePicker;
	protected Button buttonShowDirectoryPicker;
	
	
	/*------------------------------------------------------------------------------------------------------------------
	- 		*** Constructors ***
	------------------------------------------------------------------------------------------------------------------*/
	public SimpleFsFileSelector()
	{
		this(null);
	}
	
	public SimpleFsFileSelector(final Widget asDropZone)
	{
		// The base has to be built before the inherited init methods are called on the buttons
		// below.
		super(asDropZone);
		
		this.add(this.panelLabel);
		this.label = new Label();
		this.panelLabel.add(this.label);
		
		this.panelButtons = new FlowPanel();
		this.add(this.panelButtons);
		
		this.buttonShowFilePicker = new Button("Files");
		// The button is initialised before it is added to the panel; initButtonFiles and
		// initButtonFolder come from the base class, which decides what a click does.
		this.initButtonFiles(this.buttonShowFilePicker);
		this.panelButtons.add(this.buttonShowFilePicker);
		
		this.buttonShowDirectoryPicker = new Button("Folder");
		this.initButtonFolder(buttonShowDirectoryPicker);
		this.panelButtons.add(this.buttonShowDirectoryPicker);
	}
	
	
	/*------------------------------------------------------------------------------------------------------------------
	-        *** Methods ***
	------------------------------------------------------------------------------------------------------------------*/
	public Label getLabel()
	{
		return this.label;
	}
	
	/**
	 * Only changes the visible label text; selection behaviour is unaffected.
	 */
	public void setText(final String text)
	{
		this.label.setText(text);
	}
}
