/*
 * Builds a fixed-width DICOM import page in a one-column grid: a titled header, a description and
 * a right-aligned viewer import form are stacked in rows 0, 2 and 4, with rows 1 and 3 left empty
 * as gaps. Both language callbacks first relabel the title and description from language keys.
 * They then hand the same event to the import form so that its button text follows the selected
 * language.
 */
package com.lanbelor.gwt.ehr.gui.client.dataimport.dicom;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.navi.NaviViewerPanel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

public class DicomImportView extends Grid implements LanguageChangeListener
{
	private Label labelDicomImport = null;
	
	private HTML description = null;
	
	private ViewerImportFormPanel importForm = null;
	
	
	public DicomImportView(Configuration ehr_portal_configuration, String viewerURL) throws Exception
	{
		// The grid has five rows and one column, and only rows 0, 2 and 4 get widgets.
		super(5, 1);
		setSize("1024", "1");
		setCellPadding(0);
		setCellSpacing(0);
		
		// This placeholder text shows only until the first language callback, when changeLanguage
		// replaces it.
		labelDicomImport = new Label("Dicom Import");
		labelDicomImport.setStyleName("label_title");
		
		// This placeholder text is replaced by changeLanguage. HTML.setText sets the content as
		// plain text, not markup.
		description = new HTML("This is the description .... ");
		description.setStyleName("label_normal");
		
		Grid headerGrid = new Grid(1,1);
		headerGrid.getCellFormatter().setWidth(0,0,"774");
		headerGrid.getCellFormatter().setHeight(0,0,"20");
		headerGrid.setCellSpacing(0);
		headerGrid.setCellPadding(0);
		headerGrid.getCellFormatter().setStyleName(0,0,"title_bg_1 bg_title");
		headerGrid.setWidget(0, 0, labelDicomImport);
		
		// The form posts into the viewer panel's frame. On click it calls the frame's applet when
		// its isActive check returns true. Otherwise it shows the viewer panel and submits to
		// viewerURL + "/WADOParameterReceiverService". It must be created here because both
		// language callbacks forward to it.
		importForm = new ViewerImportFormPanel(NaviViewerPanel.getInstance().getIFrame(), viewerURL);
		importForm.setHeight("10");
				
		Grid import_button_grid = new Grid(1, 1);
		import_button_grid.setCellSpacing(0);
		import_button_grid.setCellPadding(0);
		import_button_grid.setWidth("300");
		import_button_grid.setStyleName("title_bg_1 bg_title");
		import_button_grid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		import_button_grid.setWidget(0, 0, importForm);
		
		setWidget(0, 0, headerGrid);
		setWidget(2, 0, description);
		setWidget(4, 0, import_button_grid);
		
		// Row 0 holds the header and gets a 40 px height, aligned top and right.
		getCellFormatter().setHeight(0, 0, "40");
		getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
	}
	

	
	/**
	 * @see com.lanbelor.gwt.language.client.listener.LanguageChangeListener#onLanguageChange(java.lang.String, com.google.gwt.i18n.client.HasDirection.Direction, com.lanbelor.gwt.language.client.dataobject.LanguageProperties)
	 */
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) 
	{
		// The view relabels its own widgets first and then forwards the event. importForm is set
		// in the constructor, so it is never null here.
		changeLanguage(mainLanguageProperties);
		importForm.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
	}


	/**
	 * @see com.lanbelor.gwt.language.client.listener.LanguageChangeListener#onLanguageInitialRecieve(java.lang.String, com.google.gwt.i18n.client.HasDirection.Direction, com.lanbelor.gwt.language.client.dataobject.LanguageProperties)
	 */
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) 
	{
		changeLanguage(mainLanguageProperties);
		// This follows the same order as onLanguageChange, so the initial language reaches the
		// button too.
		importForm.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
	}

	
	/**
	 * Sets the language
	 * 
	 * @param language -	the language properties
	 */
	private void changeLanguage(LanguageProperties language)
	{
		labelDicomImport.setText(language.getString("xdm.import"));
		description.setText(language.getString("xdm.import.description"));
	}
}
