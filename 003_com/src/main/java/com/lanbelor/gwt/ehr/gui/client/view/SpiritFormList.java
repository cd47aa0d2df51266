/*
 * Shows the available forms as a two-column table: a title row spanning both columns, then one row
 * per form with an arrow icon and a clickable label carrying the form ID. Clicking a label asks
 * MainForm to show that form. On the first language delivery and on every language change, the
 * title and each form label are re-texted through LanguageProperties, using each form ID as the
 * key.
 */
package com.lanbelor.gwt.ehr.gui.client.view;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormBase;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkItemLabel;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.List;

public class SpiritFormList extends FlexTable implements LanguageChangeListener {
	
	/**
	 * Starts with the raw key as its text and is replaced by the translated string once
	 * changeLanguage runs.
	 */
	private Label lblTitle;
	
	public SpiritFormList(final List<FormBase> objFormList) {
		super();
		
		setStyleName("formList");
		
		lblTitle = new Label("form.list");
		lblTitle.setStyleName("formList-title");
		
		setWidget(0, 0, lblTitle);
		getFlexCellFormatter().setColSpan(0, 0, 2);
		
		// A null or empty list leaves only the title row.
		if(objFormList != null && !objFormList.isEmpty()){
			
			for(FormBase objForm : objFormList){
				final Label lblIcon = new Label();
				lblIcon.setStyleName("arrow-right");
				
				// Row 0 holds the title, so the first form lands in row 1, the second in row 2,
				// and so on.
				int intRow = getRowCount();
				setWidget(intRow, 0, lblIcon);
				getCellFormatter().addStyleName(intRow, 0, "formIcon");
				
				final SpiritLinkItemLabel lblForm = new SpiritLinkItemLabel(objForm.getFormID(), objForm.getFormID());
				setWidget(intRow, 1, lblForm);

				lblForm.addClickHandler(new ClickHandler(){
					public void onClick(ClickEvent event) {
						// A failure while opening the form is caught, printed, and shown in an
						// error popup with the stack trace, so it does not escape the click
						// handler.
						try{
							MainForm.getInstance().showForm((String) lblForm.getItem());
						}catch(Exception e){
							e.printStackTrace();
							new SpiritMessagePopup(true).showError("Error loading form '" + lblForm.getItem() + "'!",
									SpiritMessagePopup.convertStackTraceToString(e));
						}
					}
		    	});
			}
		}
	}

  @Override
	public void onLanguageInitialRecieve(final String strSelectedLanguageCode, final HasDirection.Direction direction,
	                                     final LanguageProperties objLanguageProperties) {
    changeLanguage(objLanguageProperties);
	}

	@Override
	public void onLanguageChange(final String strSelectedLanguageCode, final HasDirection.Direction direction,
	                             final LanguageProperties objLanguageProperties) {
    changeLanguage(objLanguageProperties);
	}

	private void changeLanguage(final LanguageProperties objLanguageProperties) {
    lblTitle.setText(objLanguageProperties.getString("form.list"));
    
    int intRowCnt = getRowCount();
		// Starts at 1 to skip the title row; the cast below expects a SpiritLinkItemLabel in
		// column 1 of every later row.
		for(int intRow = 1; intRow < intRowCnt; intRow++){
			SpiritLinkItemLabel lblForm = (SpiritLinkItemLabel) getWidget(intRow, 1);
			lblForm.setText(objLanguageProperties.getString((String) lblForm.getItem()));
		}
  }
}
