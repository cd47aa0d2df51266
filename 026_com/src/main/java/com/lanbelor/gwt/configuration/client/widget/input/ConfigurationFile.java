/*
 * Binds a file upload widget to the "value" attribute of a configuration XML element. At
 * construction the stored file name is shown in the widget. This class registers itself as the
 * widget's upload listener, and when a form submission completes it writes the file name the
 * widget then reports back to the attribute. Enabling and disabling are passed on to the widget.
 */
package com.lanbelor.gwt.configuration.client.widget.input;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.xml.client.Node;
import com.lanbelor.gwt.ext.gui.client.listener.FileUploadListener;
import com.lanbelor.gwt.ext.gui.client.widget.FileUploadDecorated;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

public class ConfigurationFile extends InputSingleGrid implements InputActivation, FileUploadListener
{
	private FileUploadDecorated	fileUpload = null;
	
	public ConfigurationFile(Node element_node, String selectedLanguageCode, LanguageProperties languageProperties)
	{
		super(element_node, selectedLanguageCode, languageProperties);
		
        // file upload
        fileUpload = new FileUploadDecorated(275, true, GWT.getModuleBaseURL()+"UploadService", GWT.getModuleBaseURL()+"DownloadService");
        // Registration must come before any submission, or onSubmitComplete never runs and the
        // attribute is not updated.
        fileUpload.addFileUploadListener(this);
        
        // values
        setValue();  
        
        // tooltip
        applyTooltipToComponent(fileUpload.getFileField().getElement());
        
        // widget
        setWidget(0, 1, fileUpload);
        
        // init en- / disable
        activateInput(isActivated());
    }
	
	// **************************************************************
	// ******************** InputActivation *************************
	// **************************************************************
	
	public void activateInput() 
	{
		// dummy
	}
	
	public void activateInput(boolean active) 
	{
		if(active)
		{
			fileUpload.enable();
		}
		else
		{
			fileUpload.disable();
		}
	}
	
	// **************************************************************
	// ******************** Values and Selection ********************
	// **************************************************************
		
	/**
	 * provideRemoteValues
	 * 
	 */
	protected void provideRemoteValues(String[][] result) 
	{
		// dummy
	}
	
	/**
	 * setValue
	 * 
	 */
	private void setValue()
    {
		// A missing "value" attribute makes getNamedItem return null, so this call throws and the
		// constructor is aborted.
		fileUpload.setFilename(getElementNode().getAttributes().getNamedItem("value").getNodeValue());
    }
	
	// **************************************************************
	// ********************* FormSubmitEvent ************************
	// **************************************************************

	public void onSubmit(FormPanel.SubmitEvent event)
	{
		// dummy, needed, because of interface FileUploadListener
	}

	/**
	 * Runs on every completed submission whatever the response; the attribute simply takes the
	 * file name the widget holds at that point.
	 */
	public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) 
	{
		// set new value 
		getElementNode().getAttributes().getNamedItem("value").setNodeValue(fileUpload.getFilename());
	}
	
	/*
	 * 		Re-runs the upload widget's onLoad to refresh its layout
	 * 
	 */
	public void fileLayoutWorkaround()
	{
		 fileUpload.onLoad();
	}
}
