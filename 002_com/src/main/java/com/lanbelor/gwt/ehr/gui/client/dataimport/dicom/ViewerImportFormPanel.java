package com.lanbelor.gwt.ehr.gui.client.dataimport.dicom;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.IFrameElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.NamedFrame;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.gwt.ehr.gui.client.navi.NaviViewerPanel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Form that either asks an already running applet in the viewer iframe to show the target, or
 * posts the target to the viewer service so the iframe loads it.
 */
public class ViewerImportFormPanel extends FormPanel implements LanguageChangeListener
{
	private IFrameElement iframe = null;
	private String viewerURL = null;
	
	private Button dicomImport = null;
	
	private Logger logger = Logger.getLogger(getClass().toString());

	/**
	 * Initializes the ViewerImportFormPanel
	 * 
	 * @param frame		-	the iframe which should handle the request
	 * @param viewerURL	-	the base viewer URL
	 */
	public ViewerImportFormPanel(NamedFrame frame, String viewerURL)
	{
		// Passing the frame makes the frame the form's target, so the POST response replaces the
		// iframe content instead of the page.
		super(frame);

		// The action uses the viewerURL argument as given, whether or not it is relative.
		setAction(viewerURL+"/WADOParameterReceiverService");
		setMethod(FormPanel.METHOD_POST);

		iframe = IFrameElement.as(frame.getElement());
		if (!viewerURL.startsWith("http"))
		{
			this.viewerURL = GWT.getHostPageBaseURL()+viewerURL;
		}
		initForm();
	}



	/**
	 * inits the Form
	 */
	public void initForm()
	{
		final Grid g = new Grid(1,2);
		g.setCellPadding(0);
		g.setCellSpacing(0);
		// The field is hidden but keeps its name, so "target=dicomSend" is still sent with the
		// POST.
		final TextBox target = new TextBox();
		target.setText("dicomSend");
		target.setName("target");
		target.setVisible(false);
		dicomImport = new Button("viewer");
		dicomImport.addClickHandler(new ClickHandler()
		{
		      @Override
		      public void onClick(ClickEvent event)
		      {
		    	  try
		    	  {
		    	  	// A running applet is reused without a new request. The early return skips the
		    	  	// submit below.
		    	  	if (isActive(iframe))
		    	  	{
		    	  		logger.log(Level.INFO, "Calling Applet display");
		    	  		display(iframe, target.getText());
		    	  		return;
		    	  	}
		    	  	else
		    	  	{
		    	  		logger.log(Level.INFO, "Applet not initialized");
		    	  	}
		    	  }
		    	  catch (Exception e)
		    	  {
		    		logger.log(Level.INFO, "Applet not initialized", e);
		    	  }
		    	  // The viewer panel is shown before submitting, so the iframe that receives the
		    	  // response is visible.
		    	  NaviViewerPanel.getInstance().setVisible(true);
		    	  submit();
		      }
		});
		g.setWidget(0, 0, target);
		g.setWidget(0, 1, dicomImport);
		clear();
		add(g);
	}

	/**
	 * Internal Javascript native function to check whether
	 * the applet in the given frame is active
	 * @param target
	 * @return
	 */
	public final native boolean isActive(IFrameElement target)/*-{
		try
		{
			return target.contentWindow.applet.isActive();
		}
		catch(err)
		{
			return false;
		}
	}-*/;

	/**
	 * Internal Javascript native function to display
	 * the patient associated with the targetName
	 * @param frame
	 * @param targetName
	 */
	public final native void display(IFrameElement frame, String targetName)/*-{
		frame.contentWindow.applet.displayTarget(targetName);
	}-*/;
	
	/**
	 * @see com.lanbelor.gwt.language.client.listener.LanguageChangeListener#onLanguageInitialRecieve(java.lang.String, com.google.gwt.i18n.client.HasDirection.Direction, com.lanbelor.gwt.language.client.dataobject.LanguageProperties)
	 */
	public void onLanguageInitialRecieve(String selected_language_code,	HasDirection.Direction direction, LanguageProperties main_language_properties) 
	{
		changeLanguage(main_language_properties);
	}


	/**
	 * @see com.lanbelor.gwt.language.client.listener.LanguageChangeListener#onLanguageChange(java.lang.String, com.google.gwt.i18n.client.HasDirection.Direction, com.lanbelor.gwt.language.client.dataobject.LanguageProperties)
	 */
	public void onLanguageChange(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties) 
	{
		changeLanguage(main_language_properties);
	}
	
	
	/**
	 * sets the labels to the current language
	 * @param language
	 */
	private void changeLanguage(LanguageProperties language)
	{
		if (dicomImport != null)
		{
			dicomImport.setText(language.getString("dicom.viewer"));
		}
	}
}
