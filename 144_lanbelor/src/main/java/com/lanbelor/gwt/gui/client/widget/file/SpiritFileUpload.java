package com.lanbelor.gwt.gui.client.widget.file;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FormPanel;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipTextBox;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

/**
 * Wrapper to a {@link FileUpload} that shows the selected file name in a text box with a tooltip
 * and places a styled "choose file" button over the native file upload field.
 */
public class SpiritFileUpload extends AbsolutePanel implements LanguageChangeListener
{
    /** Shows the name of the selected file. */
    private SpiritTooltipTextBox tooltipTextBox = null;
    /** The button that launches {@link FileUpload}'s "Choose File" dialog. */
    private Button buttonChoose = null;
    /** The file upload item being masked. */
    private DecoratedFileUpload fileUpload = null;

    /** The form submitted as soon as a file is chosen; null when the caller submits it. **/
    private FormPanel form = null;

    /**
     * Creates a new SpiritFileUpload instance that submits the form as soon as a file is chosen.
     */
    public SpiritFileUpload(FormPanel form)
    {
        this();
        this.form = form;
    }

    /**
     * Creates a new SpiritFileUpload instance.
     */
    public SpiritFileUpload()
    {
        super();

        tooltipTextBox = new SpiritTooltipTextBox("", "");
        tooltipTextBox.setStyleName("fileUploadDecoratedFileBox");

        buttonChoose = new Button();
        buttonChoose.setText("choose file");
        buttonChoose.setStyleName("fileUploadDecoratedButton gwt-Button");

        // Added first so the text box and button added after it are stacked over the native field.
        fileUpload = new DecoratedFileUpload();

        // Attach the items to the panel
        add(fileUpload);
        add(tooltipTextBox);
        add(buttonChoose);
    }

    /**
     * After this widget has been attached, positions the text box on the left and the button
     * on the right side of the file upload.
     */
    @Override
    public void onLoad()
    {
        // Runs only once the widget is attached, because offset widths are 0 before layout; the
        // button sits flush with the right edge of the upload, e.g. upload 300px and button 80px
        // put the button at x=220.
        int x = fileUpload.getOffsetWidth() - buttonChoose.getOffsetWidth(); // Find the left point of the button
        // Leaves a 2px gap before the button, so with x=220 the box is 218px wide.
        tooltipTextBox.setWidth(x - 2 + "px"); // Size the label so it ends before the button
        setWidgetPosition(buttonChoose, x, 0); // Place the button on the right side
        setWidgetPosition(tooltipTextBox, 0, 0); // Make sure the label is still on the left side
    }

    /**
     * Obtains the {@link FileUpload} being used.
     * 
     * @return The file upload object.
     */
    public FileUpload getFileUpload()
    {
        return fileUpload;
    }

    /**
     * Obtains the name of the file the user selected for the {@link FileUpload} object being used.
     * 
     * @return The file upload's filename.
     */
    public String getFilename()
    {
        // Returns the text shown in the box, which is set only on a change event, so it is empty
        // until a file is chosen.
        return tooltipTextBox.getText();
    }

    /**
     * Enables or disables the file upload fields.
     * 
     * @param enabled Applied to the textbox, the button and the upload.
     */
    public void setEnabled(boolean enabled)
    {
        tooltipTextBox.setEnabled(enabled);
        buttonChoose.setEnabled(enabled);
        fileUpload.setEnabled(enabled);
    }

    /**
     * Cause: FileUpload does not track desired events.
     * Effect: FileUpload will track events desired.
     */
    private class DecoratedFileUpload extends FileUpload
    {
        public DecoratedFileUpload()
        {
            super();
            setStyleName("fileUploadDecorated");
            // Routes browser events on this element to this widget's onBrowserEvent.
            DOM.setEventListener(getElement(), this); // Allow this object to be an event listener
            sinkEvents(Event.ONCHANGE); // Set the events we wanted
        }

        /**
         * Cause: Class is attached to a parent class.
         * Effect: Starts processing change events.
         */
        @Override
        protected void onLoad()
        {
            super.onLoad();
            // Sinks ONCHANGE again on attach so change events are still received after the widget
            // is attached.
            sinkEvents(Event.ONCHANGE); // Sink the change event again once attached
        }

        /**
         * Cause: Event occurred in {@link DecoratedFileUpload}.
         * Effect: Updates the filename displayed.
         */
        public void onBrowserEvent(Event event)
        {
            // Any sunk event lands here and copies the file name, which is the FileUpload's own
            // getFilename, not the outer method.
            tooltipTextBox.setText(getFilename()); // Set the label to the value of the changed object
            tooltipTextBox.setTooltipText(getFilename());
            if (form != null && event.getTypeInt() == Event.ONCHANGE && getFilename().length() != 0)
                form.submit();
        }
    }

    /**
     * Sets the text of the choose button.
     * @param name
     */
    public void setButtonText(String name) {
    	if(buttonChoose != null) {
    		buttonChoose.setText(name);
    	}
    }

	/**
	 * Labels the button from the "filechooser.select.file" property when the language first
	 * arrives.
	 */
	public void onLanguageInitialRecieve(String languageCode,
			HasDirection.Direction currentDirection, LanguageProperties languageChosen) {
		if(buttonChoose != null) {
    		buttonChoose.setText(languageChosen.getString("filechooser.select.file"));
    	}
	}
	
	/**
	 * Relabels the button from the same property whenever the language changes.
	 */
	public void onLanguageChange(String previousLangCode,
			HasDirection.Direction currentDirection, LanguageProperties languageChosen) {
		if(buttonChoose != null) {
    		buttonChoose.setText(languageChosen.getString("filechooser.select.file"));
    	}
	}
}
