package com.lanbelor.gwt.ehr.gui.client;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.gui.client.widget.ParameterReceivingEntryPoint;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldtoehr.creator.DtoCreatorFacClEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;
import com.melvitro.cldtouser.creator.DtoCreatorFacClUSER;
import com.melvitro.cldtouser.shared.DtoInfoFacUSER;

import java.util.List;
import java.util.Map;

/**
 * This class is the entry point of the GWT module.
 * 
 * 
 */
public class SolvoVik extends ParameterReceivingEntryPoint {

	/*
	 * Call registerDtoGroupCreatorFac for your own classes to register the groupCreators.
	 * Otherwise clone-methods of Dtos with DtoListWrapper Lists will fail!
	 */
	static {
		// Runs once when the class is initialised, so both creator factories are registered before
		// onModuleLoad builds any form.
		DtoInfoFacEHR.getInstance();
		DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClEHR());
		
		DtoInfoFacUSER.getInstance();
		DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClUSER());
	}
	
	@Override
	public void onModuleLoad() {
		// Load errors are caught and shown in a popup:
		try {
			
			// Load module:
			MainForm objMainForm = MainForm.getInstance();
			
			// Initialize parameters:
			Map<String, List<String>> objQuerParameterList = this
					.getQueryParameter(Window.Location.getQueryString());
			// Without query parameters setParameter is never called and MainForm keeps the values
			// it already holds.
			if (objQuerParameterList != null && !objQuerParameterList.isEmpty()) {
				String strWidth = this.getParameter(objQuerParameterList, "width");
				String strHeight = this.getParameter(objQuerParameterList, "height");
				String strIsWindow = this.getParameter(objQuerParameterList, "isWindow");
				String strLanguage = this.getParameter(objQuerParameterList, "language");
				String strCountry = this.getParameter(objQuerParameterList, "country");
				String strFormID = this.getParameter(objQuerParameterList, "formID");
				String strPrepopID = this.getParameter(objQuerParameterList, "prepopURL");
				String strContextID = this.getParameter(objQuerParameterList, "contextURL");
				String strArchiverURL = this.getParameter(objQuerParameterList, "archiveURL");

				// isWindow defaults to true when it is absent or empty; Boolean.parseBoolean turns
				// any value other than "true" (ignoring case) into false.
				boolean bolIsWindow = true;
				if (strIsWindow != null && !strIsWindow.equals("")) {
					bolIsWindow = Boolean.parseBoolean(strIsWindow);
				}
				// The argument order differs from the read order: the archive URL comes before the
				// prepop and context URLs.
				objMainForm.setParameter(bolIsWindow, strLanguage, strCountry, strWidth,
						strHeight, strFormID, strArchiverURL, strPrepopID, strContextID);
			}

			// Initialize interface:
			objMainForm.initInterface();

			// Display module:
			RootLayoutPanel.get().add(objMainForm);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from creating, configuring, initialising or attaching the form ends
			// here. The loading indicator is removed afterwards either way.
			new SpiritMessagePopup(true).showError("Error loading module!", SpiritMessagePopup
					.convertStackTraceToString(e));
		}
		
		// Remove indicator:
		removeLoadingIndicator();
	}
	
	/**
	 * Removes the GWT loading indicator from the start page.
	 */
	protected native static void removeLoadingIndicator() /*-{
		var objDiv = $doc.getElementById("loading");
		if (objDiv) {
			objDiv.parentNode.removeChild(objDiv);
		}
	}-*/;
}
